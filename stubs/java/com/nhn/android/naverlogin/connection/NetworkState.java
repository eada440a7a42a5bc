// Stand-in for the Naver OAuth login library: the connectivity check before a login. Offline, it
// checks again each second (for a minute at most) and tells the retry listener whether the
// network came back.
package com.nhn.android.naverlogin.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class NetworkState {
    public interface RetryListener {
        void onResult(boolean success);
    }

    public static boolean checkConnectivity(final Context context, boolean showDialog, final RetryListener listener) {
        boolean connected = isConnected(context);
        if (!connected && listener != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                private int checks;

                @Override
                public void run() {
                    if (isConnected(context) || ++checks >= 60) {
                        listener.onResult(isConnected(context));
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
        return connected;
    }

    private static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
