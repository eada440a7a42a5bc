// Stand-in for Google Play services sign-in (called members only).
package com.google.android.gms.common;

public class ConnectionResult {
    private final String mMessage;

    public ConnectionResult(String message) {
        mMessage = message;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
