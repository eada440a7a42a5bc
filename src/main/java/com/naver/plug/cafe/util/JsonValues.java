package com.naver.plug.cafe.util;

import org.json.JSONObject;

/** Values put into JSON maps that are sent: a missing value is kept as JSON null. */
public class JsonValues {
    public static Object wrap(Object value) {
        return value == null ? JSONObject.NULL : value;
    }
}
