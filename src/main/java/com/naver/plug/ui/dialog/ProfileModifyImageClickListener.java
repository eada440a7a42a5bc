package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * The profile image's click: chooses a picture from the gallery.
 */
final class ProfileModifyImageClickListener implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyImageClickListener(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyImageClickListener(view);
    }

    @Override
    public void onClick(View v) {
        // Goes to onImageClick, which opens the gallery through pickImage.
        ProfileModifyDialogFragmentView.onImageClick(view, v);
    }
}
