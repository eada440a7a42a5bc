package com.naver.plug.ui.dialog;

import com.github.clans.fab.AbsFloatingActionMenu;

/**
 * Posted when the open animation has brought the menu to its place: opens the menu.
 */
final class MenuOpenRunnable implements Runnable {

    private final AbsFloatingActionMenu menu;

    private MenuOpenRunnable(AbsFloatingActionMenu menu) {
        this.menu = menu;
    }

    public static Runnable create(AbsFloatingActionMenu menu) {
        return new MenuOpenRunnable(menu);
    }

    @Override
    public void run() {
        MenuAnimationListener.openMenu(menu);
    }
}
