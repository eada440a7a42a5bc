package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Profile Modify Click Listener #7.
 */
final class ProfileModifyClickListener7 implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyClickListener7(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyClickListener7(view);
    }

    @Override
    public void onClick(View v) {
        ProfileModifyDialogFragmentView.access$4800(view, v);
    }
}
