package com.naver.plug.cafe.ui.parent.plugfragment.state;

/** State of the plug screen that outlives it: a login started from it in another task. */
public class PlugFragmentState {
    private static boolean loginStarted;

    public static void setLoginStarted(boolean started) {
        loginStarted = started;
    }

    public static boolean isLoginStarted() {
        return loginStarted;
    }
}
