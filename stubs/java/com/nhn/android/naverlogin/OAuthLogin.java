// Stand-in for the Naver OAuth login library (a sign-in service, not rebuilt here): it keeps the
// client settings and a session. With no sign-in service no one signs in on its login screen,
// unless a test sets the account that signs in there (its access token); a refresh gives the
// session's token again.
package com.nhn.android.naverlogin;

import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();
    /** The handler the login activity reports to. */
    public static OAuthLoginHandler mOAuthLoginHandler;
    /** The account that signs in on the login screen: none, unless a test sets one. */
    public static String account;
    private boolean initialized;
    private String accessToken;

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        initialized = clientId != null && clientSecret != null;
    }

    public OAuthLoginState getState(Context context) {
        return !initialized ? OAuthLoginState.NEED_INIT : accessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    /** The login screen's sign-in: true when an account signed in. */
    public boolean signIn() {
        accessToken = account;
        return accessToken != null;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return null;
    }

    public String refreshAccessToken(Context context) {
        return accessToken;
    }
}
