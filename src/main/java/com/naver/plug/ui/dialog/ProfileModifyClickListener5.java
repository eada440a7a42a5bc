package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Profile Modify Click Listener #5.
 */
final class ProfileModifyClickListener5 implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyClickListener5(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyClickListener5(view);
    }

    @Override
    public void onClick(View v) {
        ProfileModifyDialogFragmentView.access$4600(view, v);
    }
}
