package com.naver.plug.ui.dialog;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorListener;

/**
 * Profile Modify Error Listener #1.
 */
final class ProfileModifyErrorListener implements MootErrorListener {
    private final ProfileModifyDialogFragmentView$11 view;

    private ProfileModifyErrorListener(ProfileModifyDialogFragmentView$11 view) {
        this.view = view;
    }

    public static MootErrorListener create(ProfileModifyDialogFragmentView$11 view) {
        return new ProfileModifyErrorListener(view);
    }

    @Override
    public void onError(PlugError error) {
        // Passes the error unchanged to ProfileModifyDialogFragmentView$11.access$2800, using the
        // instance given at creation.
        ProfileModifyDialogFragmentView$11.access$2800(view, error);
    }
}
