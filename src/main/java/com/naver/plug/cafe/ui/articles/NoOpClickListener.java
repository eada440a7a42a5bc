package com.naver.plug.cafe.ui.articles;

import android.view.View;

import com.naver.plug.cafe.ui.tabs.TabController;

/**
 * A shared, stateless instance. A click is forwarded to TabController.onWriteButtonClicked.
 */
final class NoOpClickListener implements View.OnClickListener {
    private static final NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        TabController.onWriteButtonClicked();
    }
}
