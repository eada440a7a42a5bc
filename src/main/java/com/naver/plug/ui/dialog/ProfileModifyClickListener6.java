package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Profile Modify Click Listener #6.
 */
final class ProfileModifyClickListener6 implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyClickListener6(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyClickListener6(view);
    }

    @Override
    public void onClick(View v) {
        ProfileModifyDialogFragmentView.access$4700(view, v);
    }
}
