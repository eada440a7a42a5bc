/*
 * Turns a click on the profile editor's image setting badge into a call to its static handler,
 * passing the editor captured at creation and the clicked view.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * The image's setting badge's click: chooses a picture from the gallery.
 */
final class ProfileModifyImageSettingClickListener implements View.OnClickListener {
    private final ProfileModifyDialogFragmentView view;

    private ProfileModifyImageSettingClickListener(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ProfileModifyDialogFragmentView view) {
        return new ProfileModifyImageSettingClickListener(view);
    }

    @Override
    public void onClick(View v) {
        // Goes to onImageSettingClick, which does the same as a click on the image itself: both
        // open the gallery picker.
        ProfileModifyDialogFragmentView.onImageSettingClick(view, v);
    }
}
