package com.naver.plug.cafe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens pages outside the SDK in the device's browser. */
public class IntentLauncher {
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The cafe's page, in the given language channel when there is one (-1: none). */
    public static void openCafeUrl(Context context, String url, int channelId) {
        openUrl(context, channelId == -1 ? url : Uri.parse(url).buildUpon()
                .appendQueryParameter("channelId", String.valueOf(channelId)).build().toString());
    }
}
