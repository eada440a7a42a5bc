package com.naver.plug.cafe.ui.articles;

import android.view.View;

import com.naver.plug.cafe.ui.tabs.TabsController;

/**
 * A shared, stateless instance. A click is forwarded to TabsController.onWriteButtonClicked.
 */
final class WriteButtonClickListener implements View.OnClickListener {
    private static final WriteButtonClickListener INSTANCE = new WriteButtonClickListener();

    private WriteButtonClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // Every click from any view using this instance forwards to
        // TabsController.onWriteButtonClicked. The listener keeps no state, so one instance serves
        // them all.
        TabsController.onWriteButtonClicked();
    }
}
