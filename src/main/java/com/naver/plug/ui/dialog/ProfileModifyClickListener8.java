package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Profile Modify Click Listener #8.
 */
final class ProfileModifyClickListener8 implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyClickListener8(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyClickListener8(view);
    }

    @Override
    public void onClick(View v) {
        ProfileModifyDialogFragmentView.access$4900(view, v);
    }
}
