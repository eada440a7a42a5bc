/*
 * Turns a click beside the profile editor's form into a call to its static handler, passing the
 * editor captured at creation and the clicked view.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * A click beside the form: puts the keyboard away.
 */
final class ProfileModifyOutsideClickListener implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyOutsideClickListener(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyOutsideClickListener(view);
    }

    @Override
    public void onClick(View v) {
        // Goes to onOutsideClick, which hides the keyboard of the nickname field; the listener is
        // bound to the parent of the form's container.
        ProfileModifyDialogFragmentView.onOutsideClick(view, v);
    }
}
