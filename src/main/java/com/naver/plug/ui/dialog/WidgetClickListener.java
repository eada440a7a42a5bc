package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Does nothing on purpose. Registering it makes the view clickable, so it keeps receiving MOVE and
 * UP after DOWN.
 */
final class WidgetClickListener implements View.OnClickListener {

    private static final WidgetClickListener INSTANCE = new WidgetClickListener();

    private WidgetClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // Intentionally empty: taps are handled by the touch listener
    }
}
