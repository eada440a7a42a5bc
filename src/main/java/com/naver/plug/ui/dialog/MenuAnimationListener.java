/*
 * Ends the opening slide: when aniView's animation finishes, it hides the sliding view, shows the
 * real menu, and 20 ms later posts MenuOpenRunnable on the fragment's handler. The handler must
 * already exist, which onCreateView ensures before the animation starts.
 */
package com.naver.plug.ui.dialog;

import android.view.View;
import android.view.animation.Animation;

import com.github.clans.fab.AbsFloatingActionMenu;

class MenuAnimationListener implements Animation.AnimationListener {
    final FloatingMenuDialogFragment fragment;
    final View aniView;
    final AbsFloatingActionMenu menu;

    MenuAnimationListener(FloatingMenuDialogFragment fragment, View aniView, AbsFloatingActionMenu menu) {
        this.fragment = fragment;
        this.aniView = aniView;
        this.menu = menu;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        aniView.setVisibility(View.GONE);
        menu.setVisibility(View.VISIBLE);
        // The short delay lets the menu, just made visible, get laid out before the posted
        // runnable runs.
        fragment.handler.postDelayed(MenuOpenRunnable.create(menu), 20);
    }

    static void openMenu(AbsFloatingActionMenu menu) {
        menu.a(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
