/*
 * Turns a click on the profile editor's nickname field into a call to its static handler, passing
 * the editor captured at creation and the clicked view.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * The nickname field's click: brings the keyboard.
 */
final class ProfileModifyNicknameClickListener implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyNicknameClickListener(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyNicknameClickListener(view);
    }

    @Override
    public void onClick(View v) {
        // Goes to onNicknameClick, which asks the input method service to show the keyboard for
        // the nickname field.
        ProfileModifyDialogFragmentView.onNicknameClick(view, v);
    }
}
