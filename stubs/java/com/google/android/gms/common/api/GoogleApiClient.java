// Stand-in for Google Play services sign-in (called members only): connecting always works.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean mConnected;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    /**
     * Connects at once here; the real client connects asynchronously.
     */
    public void connect() {
        mConnected = true;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
