// Stand-in for the Facebook Android SDK (called members only).
package com.facebook;

public class GraphResponse {
    private final String mError;

    public GraphResponse(String error) {
        mError = error;
    }

    @Override
    public String toString() {
        return "{Response: error: " + mError + "}";
    }
}
