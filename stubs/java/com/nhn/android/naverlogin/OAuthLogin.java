// Stand-in for the Naver OAuth login library (a sign-in service, not rebuilt here): it keeps the
// client settings and a session state; with no sign-in service, no one is ever signed in, so the
// state after init is NEED_LOGIN, tokens are null and a refresh gives nothing.
package com.nhn.android.naverlogin;

import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();
    /** The handler the login activity reports to. */
    public static OAuthLoginHandler mOAuthLoginHandler;
    private boolean initialized;

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        initialized = clientId != null && clientSecret != null;
    }

    public OAuthLoginState getState(Context context) {
        return initialized ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.NEED_INIT;
    }

    public void logout(Context context) {
    }

    public String getAccessToken(Context context) {
        return null;
    }

    public String getRefreshToken(Context context) {
        return null;
    }

    public String refreshAccessToken(Context context) {
        return null;
    }
}
