package com.naver.plug.cafe.ui.articles;

import android.view.View;

import com.naver.plug.cafe.ui.tabs.TabsController;

/**
 * A shared, stateless instance. A click is forwarded to TabsController.onWriteButtonClicked.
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
        TabsController.onWriteButtonClicked();
    }
}
