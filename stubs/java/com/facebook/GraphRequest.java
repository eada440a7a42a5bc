// Stand-in for the Facebook Android SDK (called members only): the Graph API cannot be reached here,
// so a request completes with no object and a network error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        System.out.println("Facebook GraphRequest me fields=" + mParameters.getString("fields"));
        new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(null, new GraphResponse("graph.facebook.com unreachable")));
    }
}
