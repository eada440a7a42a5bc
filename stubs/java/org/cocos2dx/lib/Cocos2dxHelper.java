// Stand-in for the cocos2d-x engine's helper (host engine, not rebuilt): writable path, resume
// and process termination, the members the game shell calls.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String sWritablePath = "";

    static void init(Activity activity) {
        sWritablePath = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sWritablePath;
    }

    public static void onResume() {
    }

    public static void terminateProcess() {
        System.out.println("Cocos2dxHelper.terminateProcess");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
