package com.naver.plug.cafe.util;

import android.content.Context;

/** The language the app shows (the language code of its locale). */
public class LocaleUtil {
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
