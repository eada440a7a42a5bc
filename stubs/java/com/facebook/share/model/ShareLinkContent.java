// Stand-in for the Facebook Android SDK (called members only).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds a shared link's title, description and URL as public fields, where the SDK class offers
 * getters.
 */
public class ShareLinkContent {
    public final String title;
    public final String description;
    public final Uri url;

    private ShareLinkContent(Builder b) {
        title = b.mTitle;
        description = b.mDescription;
        url = b.mUrl;
    }

    public static class Builder {
        private String mTitle;
        private String mDescription;
        private Uri mUrl;

        public Builder setContentTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
