package com.naver.plug.cafe.ui.tabs;

import android.app.Dialog;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.session.PlugSessionManager;

/** The plug screen's loading indicator (the tabs' progress bar) while a request runs; no screen, no indicator. */
public class TabsLoadingHelper {
    public static void showProgress() {
        setVisibility(View.VISIBLE);
    }

    public static void hideProgress() {
        setVisibility(View.GONE);
    }

    private static void setVisibility(int visibility) {
        PlugSessionManager session = PlugSessionManager.getInstance();
        Dialog plug = session == null ? null : session.getPlugDialog();
        View progress = plug == null ? null : plug.getWindow().getDecorView().findViewById(R.id.tab_progress);
        if (progress != null) {
            progress.setVisibility(visibility);
        }
    }
}
