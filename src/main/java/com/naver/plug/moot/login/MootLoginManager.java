package com.naver.plug.moot.login;

import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.login.UserPreferences;
import com.naver.plug.moot.api.request.MootErrorListener;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.UUID;

/**
 * The lounge login's session in UserPreferences: its token (taken for an hour), refresh token,
 * member number and this device's id. A stored token that is out of date asks for a refresh.
 */
public class MootLoginManager {
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    public enum MootTokenState {
        NEED_INIT, NEED_LOGIN, NEED_REFRESH_TOKEN, OK
    }

    private static boolean initialized;

    public static MootTokenState getTokenState() {
        Context context = GlinkSdkHolder.getContext();
        if (!initialized || context == null) {
            return MootTokenState.NEED_INIT;
        }
        if (UserPreferences.getToken(context).isEmpty()) {
            return MootTokenState.NEED_LOGIN;
        }
        return UserPreferences.getValidateAt(context) < System.currentTimeMillis() ? MootTokenState.NEED_REFRESH_TOKEN : MootTokenState.OK;
    }

    public static void init(Context context) {
        if (UserPreferences.getDeviceId(context).isEmpty()) {
            UserPreferences.setDeviceId(context, UUID.randomUUID().toString());
        }
        initialized = true;
    }

    /** After the sign-in: the lounge API gives the session's token, which is stored. */
    static void requestToken(final TokenListener listener) {
        MootRequests.getAuthToken(response -> store(response.data, listener), listener);
    }

    /** A new token for the stored refresh token. */
    static void refresh(final TokenListener listener) {
        MootRequests.refreshToken(UserPreferences.getRefreshToken(GlinkSdkHolder.getContext()),
                response -> store(response.data, listener), listener);
    }

    private static void store(MootResponses.MootToken token, TokenListener listener) {
        Context context = GlinkSdkHolder.getContext();
        UserPreferences.setToken(context, token.token);
        UserPreferences.setRefreshToken(context, token.refreshToken);
        UserPreferences.setUserNo(context, token.userNo);
        UserPreferences.setValidateAt(context, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        listener.onToken();
    }

    public static void logout() {
        Context context = GlinkSdkHolder.getContext();
        UserPreferences.setToken(context, "");
        UserPreferences.setRefreshToken(context, "");
        UserPreferences.setUserNo(context, 0);
    }

    interface TokenListener extends MootErrorListener {
        void onToken();
    }
}
