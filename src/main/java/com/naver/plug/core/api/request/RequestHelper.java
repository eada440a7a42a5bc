package com.naver.plug.core.api.request;

import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdkHolder;

import java.util.Locale;

/** Where requests go (the API base URL from the SDK settings) and the values they carry. */
public class RequestHelper {
    public static String getSystemLangCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String url(String path) {
        String base = GlinkSdkHolder.getSettings().apiUrl;
        if (TextUtils.isEmpty(base)) {
            throw new IllegalStateException("PlugApiUrl is not set");
        }
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
