package com.naver.plug.moot.login;

import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.login.UserPreferences;

/** The lounge login's session: a stored token means logged in. */
public class MootLoginManager {
    public enum MootTokenState {
        NEED_INIT, NEED_LOGIN, OK
    }

    private static MootTokenState tokenState = MootTokenState.NEED_INIT;

    public static MootTokenState getTokenState() {
        return tokenState;
    }

    public static void init(Context context) {
        tokenState = UserPreferences.getToken(context).isEmpty() ? MootTokenState.NEED_LOGIN : MootTokenState.OK;
    }

    public static void logout() {
        UserPreferences.setToken(GlinkSdkHolder.getContext(), "");
        UserPreferences.setRefreshToken(GlinkSdkHolder.getContext(), "");
        tokenState = MootTokenState.NEED_LOGIN;
    }
}
