/*
 * Adapts the floating action menu library's callback interface, so that each call of its boolean
 * method is passed straight to the fragment's onFabToggle.
 */
package com.naver.plug.ui.dialog;

import com.github.clans.fab.AbsFloatingActionMenu;

final class ParentMenuListener implements AbsFloatingActionMenu.a {

    private final FloatingMenuDialogFragment owner;

    private ParentMenuListener(FloatingMenuDialogFragment owner) {
        this.owner = owner;
    }

    public static AbsFloatingActionMenu.a createListener(FloatingMenuDialogFragment owner) {
        return new ParentMenuListener(owner);
    }

    @Override
    public void a(boolean open) {
        owner.onFabToggle(open);
    }
}
