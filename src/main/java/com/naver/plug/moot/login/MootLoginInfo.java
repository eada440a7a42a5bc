package com.naver.plug.moot.login;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.login.UserPreferences;

/** The lounge session as stored in UserPreferences: its token and the device's id. */
public class MootLoginInfo {
    public static boolean isLoggedIn() {
        return !getToken().isEmpty();
    }

    public static String getToken() {
        return UserPreferences.getToken(GlinkSdkHolder.getContext());
    }

    public static String getAccessToken() {
        return getToken();
    }

    public static String getDeviceId() {
        return UserPreferences.getDeviceId(GlinkSdkHolder.getContext());
    }
}
