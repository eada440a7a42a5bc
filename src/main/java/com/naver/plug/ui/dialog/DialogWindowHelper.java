package com.naver.plug.ui.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Keeps a dialog's window full screen like the game under it: system bars hidden, again whenever
 * the window gets the focus back.
 */
final class DialogWindowHelper {
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private DialogWindowHelper() {
    }

    static void setup(Dialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE);
    }

    static void onFocusChanged(Dialog dialog, boolean hasFocus) {
        if (hasFocus) {
            setup(dialog);
        }
    }
}
