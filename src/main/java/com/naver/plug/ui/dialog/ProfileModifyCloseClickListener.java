/*
 * Turns a click on the profile editor's close button into a call to its static close handler,
 * passing the editor captured at creation and the clicked view.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * The close button's click: closes the editor.
 */
final class ProfileModifyCloseClickListener implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyCloseClickListener(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyCloseClickListener(view);
    }

    @Override
    public void onClick(View v) {
        // Goes to onCloseClick, which dismisses the editor just as the cancel button does.
        ProfileModifyDialogFragmentView.onCloseClick(view, v);
    }
}
