// Stand-in for Firebase Analytics (called members only): events are printed, not sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        // A null Bundle throws here; Firebase accepts null params.
        for (String key : params.keySet()) values.put(key, params.get(key));
        System.out.println("Firebase logEvent " + name + " " + values);
    }
}
