package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Profile Modify Click Listener #4.
 */
final class ProfileModifyClickListener4 implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyClickListener4(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyClickListener4(view);
    }

    @Override
    public void onClick(View v) {
        ProfileModifyDialogFragmentView.access$4500(view, v);
    }
}
