package com.naver.plug.cafe.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Escapes list entries so that they can be joined with commas and split back (AppPreferences). */
class StringListCodec {
    static List<String> encode(List<String> values) {
        List<String> encoded = new ArrayList<>();
        for (String value : values) {
            encoded.add(Uri.encode(value));
        }
        return encoded;
    }

    static List<String> decode(List<String> values) {
        List<String> decoded = new ArrayList<>();
        for (String value : values) {
            decoded.add(Uri.decode(value));
        }
        return decoded;
    }
}
