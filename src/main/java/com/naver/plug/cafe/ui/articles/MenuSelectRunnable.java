/*
 * A Runnable attached to one board row of the menu dialog: when run, it hands the board to the
 * selection listener and stores its id as recently used.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.util.AppPreferences;

final class MenuSelectRunnable implements Runnable {
    private final MenuDialogHelper.MenuSelectListener listener;
    private final Menu menu;
    private final Context context;

    private MenuSelectRunnable(MenuDialogHelper.MenuSelectListener listener, Menu menu, Context context) {
        this.listener = listener;
        this.menu = menu;
        this.context = context;
    }

    public static Runnable create(MenuDialogHelper.MenuSelectListener listener, Menu menu, Context context) {
        return new MenuSelectRunnable(listener, menu, context);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onMenuSelected(menu);
        }
        // The id is recorded even when no listener was given.
        AppPreferences.addRecentlyMenuId(context, menu.getMenuId());
    }
}
