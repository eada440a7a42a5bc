package com.naver.plug.cafe.util;

import android.app.Activity;

/** What the device and the host's screen allow. */
public class DeviceUtils {
    /** The floating widget needs a running activity to float over. */
    public static boolean isWidgetAvailable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
