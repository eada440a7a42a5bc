// Stand-in for the Naver OAuth login library: the connectivity check before a login. Offline, the
// retry listener is told that no retry is possible.
package com.nhn.android.naverlogin.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {
    public interface RetryListener {
        void onResult(boolean success);
    }

    public static boolean checkConnectivity(Context context, boolean showDialog, RetryListener listener) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && listener != null) {
            listener.onResult(false);
        }
        return connected;
    }
}
