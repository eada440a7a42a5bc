package com.naver.plug.cafe.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/** The language the app shows (the language code of its locale). */
public class LocaleUtil {
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * The screen width that a landscape popup (twice as wide as high, plus a 35 dp bar) leaves to
     * the game so that it fits the screen height.
     */
    public static int getGameWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.max(0, metrics.widthPixels - 2 * (metrics.heightPixels - DisplayUtil.dpToPx(35)));
    }
}
