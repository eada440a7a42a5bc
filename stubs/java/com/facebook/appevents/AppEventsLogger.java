// Stand-in for the Facebook Android SDK (called members only): app events are printed, not sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        System.out.println("Facebook AppEvents logEvent " + eventName);
    }
}
