package com.naver.plug.cafe.ui.session;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.state.PlugFragmentState;
import com.naver.plug.cafe.ui.widget.TransparentGlinkLayout;
import com.naver.plug.ui.popup.GamePopupFragment;
import com.naver.plug.ui.tab.TabsFragmentView;

/** The plug screen over the game: one full-screen dialog holding the tabs screen (in a layout that can fade). */
public class PlugSessionManager {
    private static PlugSessionManager instance;
    private final Dialog plugDialog;
    private final TabsFragmentView tabsView;

    private PlugSessionManager(Dialog plugDialog, TabsFragmentView tabsView) {
        this.plugDialog = plugDialog;
        this.tabsView = tabsView;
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
        dialog.setOwnerActivity(activity);
        TabsFragmentView tabsView = new TabsFragmentView(activity, startTo);
        TransparentGlinkLayout root = new TransparentGlinkLayout(activity);
        root.addView(tabsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> {
            PlugFragmentManager.getInstance().clear();
            instance = null;
        });
        instance = new PlugSessionManager(dialog, tabsView);
        dialog.show();
        GamePopupFragment.showPopups(activity);
    }

    /** The game came back: an open plug screen refreshes, and shows again after a login that hid it. */
    public static void onResume() {
        if (instance != null) {
            if (PlugFragmentState.isLoginStarted() && instance.plugDialog.getOwnerActivity() == GlinkSdkHolder.getCurrentActivity()) {
                PlugFragmentState.setLoginStarted(false);
                instance.plugDialog.show();
            }
            instance.tabsView.onResume();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.plugDialog.dismiss();
        }
    }

    /** A login in its own task takes the screen: the plug screen hides, as it was, until the next resume. */
    public static void prepareLogin() {
        if (instance != null) {
            instance.plugDialog.hide();
        }
    }
}
