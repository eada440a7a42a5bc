/*
 * Turns a click on the profile editor's cancel button into a call to its static cancel handler,
 * passing the editor captured at creation and the clicked view.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * The cancel button's click: closes the editor.
 */
final class ProfileModifyCancelClickListener implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyCancelClickListener(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyCancelClickListener(view);
    }

    @Override
    public void onClick(View v) {
        // Goes to onCancelClick, which dismisses the editor without saving anything.
        ProfileModifyDialogFragmentView.onCancelClick(view, v);
    }
}
