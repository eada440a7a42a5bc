/*
 * Stores SDK settings, ids and short history lists in one private SharedPreferences file named
 * "cafeSdk". Single values are read and written directly, and a getter falls back to a fixed
 * default when a key was never set. Three capped, newest-first lists go through PreferenceList,
 * which keeps each one as a single comma-joined string. Their keys carry the active plug or cafe
 * id, and two of them also carry the current user key, so each service and user sees its own list.
 * Every write uses apply(), so reads from this process see the change at once while the disk write
 * happens later.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.api.requests.CafeRequestHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AppPreferences {
    /**
     * This key carries no service or user suffix, so a single UUID is shared by every plug and
     * cafe in the app.
     */
    private static final String KEY_PLUG_UUID = "pref_plug_uuid";
    private static final String KEY_GAME_USER_ID = "pref_game_user_id";
    private static final String KEY_SYNCED_GAME_USER_ID = "pref_synced_game_user_id";
    private static final String KEY_TRANSPARENTABLE = "pref_transparentable";
    private static final String KEY_WIDGET_SHOW = "pref_widget_show";
    private static final String KEY_WIDGET_POSITION_X = "pref_widget_position_x";
    private static final String KEY_WIDGET_POSITION_Y = "pref_widget_position_y";
    private static final String KEY_USE_RECORD = "pref_use_record";
    private static final String KEY_USE_SCREENSHOT = "pref_use_screenshot";
    /**
     * These two keys are public because getWidgetFirstPosition returns a Bundle keyed by them, and
     * callers read the values back with these constants.
     */
    public static final String KEY_WIDGET_FIRST_POSITION_IS_LEFT = "pref_widget_first_position_isleft";
    public static final String KEY_WIDGET_FIRST_POSITION_PERCENT = "pref_widget_first_position_percent";
    private static final String KEY_LAST_NEW_ARTICLE = "pref_last_new_article";
    private static final String KEY_CHANNEL_CHANGEABLE = "pref_channel_changeable";
    private static final String KEY_DK = "pref_dk";
    private static final String KEY_UK = "pref_uk";
    /**
     * Search history is scoped by service only, not by user, and holds at most 20 queries, newest
     * first.
     */
    private static final PreferenceList queryHistories = new PreferenceList(20) {
        @Override
        String getKey() {
            return appendServiceSuffix("pref_query_histories");
        }
    };

    /**
     * Closed notice ids are scoped by service and user and capped at 100, so older ids drop off
     * once more than 100 have been closed.
     */
    private static final PreferenceList closedNoticeIds = new PreferenceList(100) {
        @Override
        String getKey() {
            return appendUserKey("pref_closed_notice_ids");
        }
    };

    /**
     * Recently used menu ids are scoped by service and user and capped at 20.
     */
    private static final PreferenceList recentlyMenuIds = new PreferenceList(20) {
        @Override
        String getKey() {
            return appendUserKey("pref_recently_menu_ids");
        }
    };

    /**
     * Every accessor calls this with the caller's context, so a null context throws here unless
     * the method checks for null first, as several setters do.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("cafeSdk", Context.MODE_PRIVATE);
    }

    /**
     * A null context yields "" and nothing is stored; otherwise a random UUID is created once and
     * kept, and an empty stored value is replaced in the same way.
     */
    public static String getOrCreateUuid(Context context) {
        if (context == null) {
            return "";
        }

        String uuid = getPrefs(context).getString(KEY_PLUG_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            getPrefs(context).edit().putString(KEY_PLUG_UUID, uuid).apply();
        }
        return uuid;
    }

    public static List<String> getQueryHistories(Context context) {
        return queryHistories.load(context);
    }

    public static void addQueryHistory(Context context, String query) {
        queryHistories.add(context, query);
    }

    public static void removeQueryHistory(Context context, String query) {
        // The single query is wrapped in a list because PreferenceList.remove takes a list, and
        // every stored copy equal to it is removed.
        queryHistories.remove(context, Collections.singletonList(query));
    }

    public static void setGameUserId(Context context, GameUserId gameUserId) {
        // Passing null stores a null string, which SharedPreferences treats as removing the key,
        // so getGameUserId then returns an id of "".
        getPrefs(context).edit().putString(KEY_GAME_USER_ID, gameUserId == null ? null : gameUserId.id).apply();
    }

    public static GameUserId getGameUserId(Context context) {
        // Never returns null; with nothing stored the id is "", which GameUserId.isSyncedWith
        // counts as synced.
        String id = getPrefs(context).getString(KEY_GAME_USER_ID, "");
        return new GameUserId(id);
    }

    public static void setSyncedGameUserId(Context context, String gameUserId) {
        if (context != null) {
            getPrefs(context).edit().putString(KEY_SYNCED_GAME_USER_ID, gameUserId).apply();
        }
    }

    /**
     * Returns null for a null context or when nothing has been synced yet.
     */
    private static String getSyncedGameUserId(Context context) {
        return context == null ? null : getPrefs(context).getString(KEY_SYNCED_GAME_USER_ID, null);
    }

    public static void setUk(Context context, String uk) {
        if (context != null) {
            getPrefs(context).edit().putString(KEY_UK, uk).apply();
        }
    }

    public static String getUk(Context context) {
        return getPrefs(context).getString(KEY_UK, "");
    }

    /**
     * The caller picks the key, and it gets no service or user suffix.
     */
    public static void setLongPreference(Context context, String key, long value) {
        if (context != null) {
            getPrefs(context).edit().putLong(key, value).apply();
        }
    }

    public static long getLongPreference(Context context, String key) {
        // Returns 0 when the key was never written.
        return getPrefs(context).getLong(key, 0);
    }

    public static void setDk(Context context, String dk) {
        if (context != null) {
            getPrefs(context).edit().putString(KEY_DK, dk).apply();
        }
    }

    public static String getDk(Context context) {
        return getPrefs(context).getString(KEY_DK, "");
    }

    public static void setTransparentable(Context context, boolean transparentable) {
        getPrefs(context).edit().putBoolean(KEY_TRANSPARENTABLE, transparentable).apply();
    }

    public static void setChannelChangeable(Context context, boolean channelChangeable) {
        getPrefs(context).edit().putBoolean(KEY_CHANNEL_CHANGEABLE, channelChangeable).apply();
    }

    public static boolean isTransparentable(Context context) {
        // This flag and the other boolean flags below all default to true until set.
        return getPrefs(context).getBoolean(KEY_TRANSPARENTABLE, true);
    }

    public static boolean isChannelChangeable(Context context) {
        return getPrefs(context).getBoolean(KEY_CHANNEL_CHANGEABLE, true);
    }

    public static void setWidgetShow(Context context, boolean show) {
        getPrefs(context).edit().putBoolean(KEY_WIDGET_SHOW, show).apply();
    }

    public static boolean isWidgetShow(Context context) {
        return getPrefs(context).getBoolean(KEY_WIDGET_SHOW, true);
    }

    public static void setUseRecord(Context context, boolean useRecord) {
        getPrefs(context).edit().putBoolean(KEY_USE_RECORD, useRecord).apply();
    }

    public static boolean isUseRecord(Context context) {
        return getPrefs(context).getBoolean(KEY_USE_RECORD, true);
    }

    public static void setUseScreenshot(Context context, boolean useScreenshot) {
        getPrefs(context).edit().putBoolean(KEY_USE_SCREENSHOT, useScreenshot).apply();
    }

    public static boolean isUseScreenshot(Context context) {
        return getPrefs(context).getBoolean(KEY_USE_SCREENSHOT, true);
    }

    public static void setLastNewArticle(Context context, long articleId) {
        // The key is scoped by service and user, so switching accounts reads a separate value,
        // which starts at 0.
        getPrefs(context).edit().putLong(appendUserKey(KEY_LAST_NEW_ARTICLE), articleId).apply();
    }

    public static long getLastNewArticle(Context context) {
        return getPrefs(context).getLong(appendUserKey(KEY_LAST_NEW_ARTICLE), 0);
    }

    public static void setWidgetPosition(Context context, int x, int y) {
        getPrefs(context).edit().putInt(KEY_WIDGET_POSITION_X, x)
                .putInt(KEY_WIDGET_POSITION_Y, y)
                .apply();
    }

    /**
     * Each coordinate is -1 until setWidgetPosition has stored one.
     */
    public static Point getWidgetPosition(Context context) {
        Point point = new Point();
        point.x = getPrefs(context).getInt(KEY_WIDGET_POSITION_X, -1);
        point.y = getPrefs(context).getInt(KEY_WIDGET_POSITION_Y, -1);
        return point;
    }

    public static void setWidgetFirstPosition(Context context, boolean isLeft, int percent) {
        getPrefs(context).edit().putBoolean(KEY_WIDGET_FIRST_POSITION_IS_LEFT, isLeft)
                .putInt(KEY_WIDGET_FIRST_POSITION_PERCENT, percent)
                .apply();
    }

    public static Bundle getWidgetFirstPosition(Context context) {
        Bundle data = new Bundle();
        // isLeft defaults to true and percent to -1 when no first position has been saved.
        data.putBoolean(KEY_WIDGET_FIRST_POSITION_IS_LEFT, getPrefs(context).getBoolean(KEY_WIDGET_FIRST_POSITION_IS_LEFT, true));
        data.putInt(KEY_WIDGET_FIRST_POSITION_PERCENT, getPrefs(context).getInt(KEY_WIDGET_FIRST_POSITION_PERCENT, -1));
        return data;
    }

    public static List<Integer> getClosedNoticeIds(Context context) {
        // Every stored entry is parsed back into an int; an entry that is not a number makes
        // parseInt throw NumberFormatException.
        return toIntegerList(closedNoticeIds.load(context));
    }

    public static void addClosedNoticeId(Context context, int id) {
        closedNoticeIds.add(context, String.valueOf(id));
    }

    public static List<Integer> getRecentlyMenuIds(Context context) {
        return toIntegerList(recentlyMenuIds.load(context));
    }

    public static void addRecentlyMenuId(Context context, int id) {
        recentlyMenuIds.add(context, String.valueOf(id));
    }

    public static void removeRecentlyMenuIds(Context context, List<Integer> ids) {
        recentlyMenuIds.remove(context, toStringList(ids));
    }

    /**
     * The suffix is read from GlinkSdkHolder on every call, so a key follows whichever mode is
     * active; for example "pref_query_histories" with plug id 7 becomes
     * "pref_query_histories:plug:7".
     */
    private static String appendServiceSuffix(String key) {
        if (GlinkSdkHolder.getInstance().isPlug()) {
            return key + ":plug:" + GlinkSdkHolder.getInstance().plugInfo.id;
        } else {
            return key + ":cafe:" + GlinkSdkHolder.getInstance().cafeInfo.id;
        }
    }

    private static String appendUserKey(String key) {
        // Adds the user key after the service suffix, giving for example
        // "pref_recently_menu_ids:plug:7:" followed by the key from CafeRequestHelper.
        return appendServiceSuffix(key) + ":" + CafeRequestHelper.getUserKey();
    }

    private static List<String> toStringList(List<Integer> ids) {
        List<String> strings = new ArrayList<>();
        for (Integer id : ids) {
            strings.add(String.valueOf(id.intValue()));
        }
        return strings;
    }

    private static List<Integer> toIntegerList(List<String> values) {
        List<Integer> ids = new ArrayList<>();
        for (String value : values) {
            ids.add(Integer.parseInt(value));
        }
        return ids;
    }

    /**
     * SharedPreferences 를 사용하여 생성자에 전달된 길이로 최대 길이가 제한되는 리스트 정보를 구성한다.
     */
    private static abstract class PreferenceList {

        private final int maxSize;

        PreferenceList(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         * An empty stored value splits into no entries; the pieces then pass through
         * StringListCodec.decode before being returned.
         */
        List<String> load(Context context) {
            String raw = getPrefs(context).getString(getKey(), "");
            List<String> cached = Arrays.asList(TextUtils.split(raw, ","));
            return StringListCodec.decode(cached);
        }

        void add(Context context, String value) {
            // The loaded list is copied into a new ArrayList so it can be changed whatever kind of
            // list load returned.
            List<String> cached = new ArrayList<>(load(context));
            // Removing the value first and then inserting it at index 0 moves a repeated value to
            // the front instead of storing it twice; for example, adding b to [a, b, c] gives [b,
            // a, c].
            cached.remove(value);
            cached.add(0, value);

            List<String> saved = cached;
            // Only the newest maxSize entries are saved; with a cap of 20, a 21st add drops the
            // oldest entry at the end.
            if (cached.size() > maxSize) {
                saved = new ArrayList<>(cached.subList(0, maxSize));
                cached.clear();
            }

            getPrefs(context).edit().putString(getKey(), TextUtils.join(",", StringListCodec.encode(saved))).apply();
        }

        void remove(Context context, List<String> values) {
            // An empty list writes nothing; otherwise removeAll removes every occurrence of each
            // given value before the list is written back.
            if (!values.isEmpty()) {
                List<String> cached = new ArrayList<>(load(context));
                cached.removeAll(values);
                getPrefs(context).edit().putString(getKey(), TextUtils.join(",", StringListCodec.encode(cached))).apply();
            }
        }

        abstract String getKey();
    }

    public static class GameUserId {
        public final String id;

        public GameUserId(String id) {
            this.id = id;
        }

        /**
         * True when no id is set or when the id equals the last synced id; for example, id "abc"
         * with nothing synced yet gives false.
         */
        public boolean isSyncedWith(Context context) {
            return TextUtils.isEmpty(id) || TextUtils.equals(id, getSyncedGameUserId(context));
        }
    }
}
