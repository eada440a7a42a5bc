package com.naver.plug.cafe.util;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Values put into JSON maps that are sent: a missing value is kept as JSON null. */
public class JsonValues {
    public static Object wrap(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /** JSON text made fit for a form field (URL-encoded UTF-8). */
    public static String encode(String json) {
        return URLEncoder.encode(json, StandardCharsets.UTF_8);
    }
}
