package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Profile Modify Click Listener #1.
 */
final class ProfileModifyClickListener1 implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyClickListener1(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyClickListener1(view);
    }

    @Override
    public void onClick(View v) {
        ProfileModifyDialogFragmentView.access$4200(view, v);
    }
}
