package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Profile Modify Click Listener #3.
 */
final class ProfileModifyClickListener3 implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyClickListener3(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyClickListener3(view);
    }

    @Override
    public void onClick(View v) {
        ProfileModifyDialogFragmentView.access$4400(view, v);
    }
}
