package com.naver.glink.android.sdk;

import android.app.Activity;

import com.naver.plug.cafe.ui.floating.FloatingWidgetController;
import com.naver.plug.cafe.ui.session.PlugSessionManager;

/** The plug SDK's entry points for the host app. */
public class Glink {
    /** Told when a login that a screen asked for has finished (true: go on as logged in). */
    public interface OnLoggedInListener {
        void onLoggedIn(boolean willLogin);
    }

    /** Takes the settings and shows the floating widget over the game where they allow it. */
    public static void init(Activity activity, GlinkSdkHolder.Settings settings) {
        GlinkSdkHolder.init(activity, settings);
        FloatingWidgetController.getInstance().showFloatingButton(activity, activity.getFragmentManager());
    }

    /** Opens the plug screen on its home tab. */
    public static void startHome(Activity activity) {
        GlinkSdkHolder.setCurrentActivity(activity);
        PlugSessionManager.start(activity, StartTo.home());
    }
}
