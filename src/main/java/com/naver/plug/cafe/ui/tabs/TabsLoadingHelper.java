package com.naver.plug.cafe.ui.tabs;

import android.view.View;

import com.naver.glink.android.sdk.R;

/** The plug screen's loading indicator (the tabs' progress bar) while a request runs; no screen, no indicator. */
public class TabsLoadingHelper {
    public static void showProgress() {
        setVisibility(View.VISIBLE);
    }

    public static void hideProgress() {
        setVisibility(View.GONE);
    }

    private static void setVisibility(int visibility) {
        View progress = TabsController.tabsView == null ? null : TabsController.tabsView.findViewById(R.id.tab_progress);
        if (progress != null) {
            progress.setVisibility(visibility);
        }
    }
}
