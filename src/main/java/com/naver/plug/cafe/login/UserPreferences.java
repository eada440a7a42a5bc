/*
 * Stores login tokens, user and device identifiers, and API proxy values in one private
 * SharedPreferences file. Every accessor opens the file through getPreferences, which yields null
 * for a null context. In that case setters silently do nothing and getters return defaults: an
 * empty string for strings, 0 for numbers and -1 for the channel id. Writes use apply(), so they
 * are visible in memory at once and reach disk later.
 */
package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.naver.glink.android.sdk.GlinkSdkHolder;

public class UserPreferences {
    /**
     * These key strings are the stored format; renaming one makes previously saved values
     * unreadable.
     */
    private static final String TOKEN_KEY = "token";
    private static final String USER_NO_KEY = "user_no";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";
    private static final String VALIDATE_AT_KEY = "validate_at";
    private static final String DEVICE_ID_KEY = "device_id";
    private static final String PREFERENCES_NAME = "UserPreferenceData";
    private static final String API_HOST_PROXY_KEY = "api_host_proxy";
    private static final String API_SERVER_TIME_KEY = "api_server_time";
    private static final String API_PROXY_EXPIRED_TIME_KEY = "KEY_API_PROXY_EXPIRED_TIME";
    private static final String CHANNEL_ID_KEY = "channel_id";

    public static void setToken(final Context context, String token) {
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            // Passing null removes the key, so a later getToken returns the empty string that
            // MOOT_ID.isLogin reads as logged out.
            preference.edit().putString(TOKEN_KEY, token).apply();
        }
    }

    public static String getToken(final Context context) {
        SharedPreferences preference = getPreferences(context);

        // The empty-string default lets callers compare with equals without a null check, as
        // MOOT_ID.isLogin does.
        return preference == null ? "" : preference.getString(TOKEN_KEY, "");
    }

    public static void setRefreshToken(final Context context, String token) {
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            preference.edit().putString(REFRESH_TOKEN_KEY, token).apply();
        }
    }

    /**
     * Uses the same empty-string default as getToken when no refresh token is stored or the
     * context is null.
     */
    public static String getRefreshToken(final Context context) {
        SharedPreferences preference = getPreferences(context);
        return preference == null ? "" : preference.getString(REFRESH_TOKEN_KEY, "");
    }

    public static void setUserNo(final Context context, int userNo) {
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            preference.edit().putInt(USER_NO_KEY, userNo).apply();
        }
    }

    /**
     * 0 is returned both when no user number was saved and when the context is null, so it cannot
     * be told apart from a stored 0.
     */
    public static int getUserNo(final Context context) {
        SharedPreferences preference = getPreferences(context);

        return preference == null ? 0 : preference.getInt(USER_NO_KEY, 0);
    }

    /**
     * Written with putLong, so reading this key with getInt would throw ClassCastException;
     * getValidateAt uses getLong to match.
     */
    public static void setValidateAt(final Context context, long validateAt) {
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            preference.edit().putLong(VALIDATE_AT_KEY, validateAt).apply();
        }
    }

    public static long getValidateAt(final Context context) {
        SharedPreferences preference = getPreferences(context);

        return preference == null ? 0 : preference.getLong(VALIDATE_AT_KEY, 0);
    }

    public static void setDeviceId(final Context context, String deviceId) {
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            preference.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
    }

    public static String getDeviceId(final Context context) {
        SharedPreferences preference = getPreferences(context);

        return preference == null ? "" : preference.getString(DEVICE_ID_KEY, "");
    }

    public static String getApiHostProxy(final Context context) {
        SharedPreferences preference = getPreferences(context);

        return preference == null ? "" : preference.getString(API_HOST_PROXY_KEY, "");
    }

    public static void setApiHostProxy(final Context context, String apiHostProxy) {
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            preference.edit().putString(API_HOST_PROXY_KEY, apiHostProxy).apply();
        }
    }

    public static void setApiServerTime(final Context context, long serverTime) {
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            preference.edit().putLong(API_SERVER_TIME_KEY, serverTime).apply();
        }
    }

    public static void setApiProxyExpiredTime(final Context context, long expiredTime) {
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            preference.edit().putLong(API_PROXY_EXPIRED_TIME_KEY, expiredTime).apply();
        }
    }

    /**
     * Unlike the other getters, this one takes no argument and reads through the SDK-wide context;
     * -1 means either no saved channel id or no context.
     */
    public static int getChannelId() {
        SharedPreferences preference = getPreferences(GlinkSdkHolder.getContext());
        return preference != null ? preference.getInt(CHANNEL_ID_KEY, -1) : -1;
    }

    public static void setChannelId(Context context, int channelId) {
        SharedPreferences preference = getPreferences(context);
        if (preference != null) {
            preference.edit().putInt(CHANNEL_ID_KEY, channelId).apply();
        }
    }

    /**
     * The single place that maps a context to the file; a null context gives null, which every
     * accessor above checks.
     */
    private static SharedPreferences getPreferences(final Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
