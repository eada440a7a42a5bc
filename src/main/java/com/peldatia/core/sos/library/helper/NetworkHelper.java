/*
 * Reads the active network from ConnectivityManager. A missing service or no active network counts
 * as disconnected.
 */
package com.peldatia.core.sos.library.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state, from the connectivity service.
 */
public final class NetworkHelper {
    private NetworkHelper() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** The X-SOS-Network header value, for example "WIFI:CONNECTED". */
    public static String getNetworkInfoSummary(Context context) {
        // Unlike isConnected, this accepts a null context and returns "NONE", which is also the
        // result when there is no active network.
        NetworkInfo info = context == null ? null : getActiveNetworkInfo(context);
        return info == null ? "NONE" : info.getTypeName() + ":" + info.getState();
    }
}
