// Stand-in for the Facebook Android SDK (called members only): the share screen is a plain dialog
// showing the link; Share reports success with a new post id, Cancel reports cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static int sPosts;
    private final Activity mActivity;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareLinkContent content) {
        System.out.println("Facebook share title=" + content.title + " desc=" + content.description + " url=" + content.url);
        new AlertDialog.Builder(mActivity)
                .setTitle("Facebook")
                .setMessage(content.title + "\n" + content.description + "\n" + content.url)
                .setPositiveButton("Share", (d, w) -> { if (mCallback != null) mCallback.onSuccess(new Sharer.Result("post-" + (++sPosts))); })
                .setNegativeButton("Cancel", (d, w) -> { if (mCallback != null) mCallback.onCancel(); })
                .setCancelable(false)
                .show();
    }
}
