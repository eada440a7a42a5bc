package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Profile Modify Click Listener #2.
 */
final class ProfileModifyClickListener2 implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyClickListener2(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyClickListener2(view);
    }

    @Override
    public void onClick(View v) {
        ProfileModifyDialogFragmentView.access$4300(view, v);
    }
}
