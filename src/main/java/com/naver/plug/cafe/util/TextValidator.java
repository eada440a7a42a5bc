package com.naver.plug.cafe.util;

import android.text.TextUtils;

/** Checks of typed texts: empty means null, "" or only white space. */
public class TextValidator {
    public static boolean isEmpty(CharSequence text) {
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
