/*
 * Turns a click on the profile editor's nickname deletion mark into a call to its static handler,
 * passing the editor captured at creation and the clicked view.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * The deletion mark's click: clears the nickname.
 */
final class ProfileModifyNicknameDeletionClickListener implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyNicknameDeletionClickListener(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyNicknameDeletionClickListener(view);
    }

    @Override
    public void onClick(View v) {
        // Goes to onNicknameDeletionClick. Clearing the text fires the editor's text watcher, so
        // the nickname check runs again on the empty text.
        ProfileModifyDialogFragmentView.onNicknameDeletionClick(view, v);
    }
}
