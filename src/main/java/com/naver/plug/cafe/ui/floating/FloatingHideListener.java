/*
 * Singleton dismiss listener for the floating menu: each time a menu it is attached to reports
 * dismissal, it shows the floating widget layout again, undoing the hide done when that menu
 * opened.
 */
package com.naver.plug.cafe.ui.floating;

import com.naver.plug.ui.dialog.FloatingMenuDialogFragment;
import com.naver.plug.ui.dialog.WidgetFloatingLayout;

final class FloatingHideListener implements FloatingMenuDialogFragment.OnMenuDismissListener {

    private static final FloatingHideListener instance = new FloatingHideListener();

    private FloatingHideListener() {
    }

    public static FloatingMenuDialogFragment.OnMenuDismissListener getInstance() {
        return instance;
    }

    @Override
    public void onDismissed() {
        WidgetFloatingLayout.show();
    }
}
