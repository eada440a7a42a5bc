package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Routes a click on any view it is attached to into the fragment's onParentClick.
 */
final class ParentClickListener implements View.OnClickListener {

    private final FloatingMenuDialogFragment owner;

    private ParentClickListener(FloatingMenuDialogFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener createListener(FloatingMenuDialogFragment owner) {
        return new ParentClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.onParentClick(v);
    }
}
