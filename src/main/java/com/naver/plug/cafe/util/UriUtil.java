package com.naver.plug.cafe.util;

import android.net.Uri;

/** Uri.parse that gives null for null. */
public class UriUtil {
    public static Uri parse(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }
}
