package com.naver.plug.cafe.util;

import android.text.TextUtils;

import java.text.Normalizer;

/** Checks and clean-up of typed texts: empty means null, "" or only white space. */
public class TextValidator {
    /** The text in Unicode composed form (NFC); null stays null. */
    public static String normalize(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /** The text without control and invisible format characters (line breaks and tabs stay). */
    public static String sanitize(String text) {
        return text == null ? null : text.replaceAll("[\\p{Cc}\\p{Cf}&&[^\\n\\t]]", "");
    }

    /** The text without white space at its ends; null stays null. */
    public static String strip(String text) {
        return text == null ? null : text.trim();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
