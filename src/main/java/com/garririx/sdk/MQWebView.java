package com.garririx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the JniOpenWebView overlay: the html stays in the overlay, and a link the page opens is
 * handed to the browser, so the game's overlay is never replaced by another site.
 */
public class MQWebView extends WebViewClient {
    private Activity mActivity;

    public MQWebView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
