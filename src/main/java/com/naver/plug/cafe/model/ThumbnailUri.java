/*
 * Rewrites an image address so that its "type" query parameter picks the size. Every other
 * parameter is kept in its original order. The article use asks for "f1", and the viewer use drops
 * "type" entirely.
 */
package com.naver.plug.cafe.model;

import android.net.Uri;
import android.text.TextUtils;

/** Image addresses by use: the article's thumbnail size ("type=f1") or the viewer's original. */
public class ThumbnailUri {
    public static Uri getArticle(String url) {
        return withType(url, "f1");
    }

    public static Uri getViewer(String url) {
        return withType(url, null);
    }

    private static Uri withType(String url, String type) {
        // A null or empty address gives null, and callers such as ArticleMedia.getImageUrl fall
        // back to the unchanged address.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        // For example, "p.jpg?type=w800&x=1" becomes "p.jpg?x=1&type=f1" for an article and
        // "p.jpg?x=1" for the viewer. A name that occurs more than once keeps only its first
        // value.
        for (String name : uri.getQueryParameterNames()) {
            if (!"type".equals(name)) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        if (type != null) {
            builder.appendQueryParameter("type", type);
        }
        return builder.build();
    }
}
