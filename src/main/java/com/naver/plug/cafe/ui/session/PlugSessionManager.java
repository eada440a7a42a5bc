package com.naver.plug.cafe.ui.session;

import android.app.Activity;
import android.app.Dialog;

import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.ui.tab.TabsFragmentView;

/** The plug screen over the game: one full-screen dialog holding the tabs screen. */
public class PlugSessionManager {
    private static PlugSessionManager instance;
    private final Dialog plugDialog;

    private PlugSessionManager(Dialog plugDialog) {
        this.plugDialog = plugDialog;
    }

    public static PlugSessionManager getInstance() {
        return instance;
    }

    public Dialog getPlugDialog() {
        return plugDialog;
    }

    /** Opens the plug screen at startTo; an open screen stays as it is. */
    public static void start(Activity activity, StartTo startTo) {
        if (instance != null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(new TabsFragmentView(activity, startTo));
        dialog.setOnDismissListener(d -> {
            PlugFragmentManager.getInstance().clear();
            instance = null;
        });
        instance = new PlugSessionManager(dialog);
        dialog.show();
    }

    public static void close() {
        if (instance != null) {
            instance.plugDialog.dismiss();
        }
    }

    /** A login in its own task takes the screen: the plug screen closes and is opened again after it. */
    public static void prepareLogin() {
        close();
    }
}
