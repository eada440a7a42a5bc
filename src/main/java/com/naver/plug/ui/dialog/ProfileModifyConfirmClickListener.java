/*
 * Turns a click on the profile editor's confirm button into a call to its static confirm handler,
 * passing the editor captured at creation and the clicked view.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * The confirm button's click: saves the change.
 */
final class ProfileModifyConfirmClickListener implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyConfirmClickListener(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyConfirmClickListener(view);
    }

    @Override
    public void onClick(View v) {
        // Goes to onConfirmClick, which starts save; the button is enabled only when updateConfirm
        // allows it.
        ProfileModifyDialogFragmentView.onConfirmClick(view, v);
    }
}
