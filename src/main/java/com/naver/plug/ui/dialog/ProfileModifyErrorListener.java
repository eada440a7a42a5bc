package com.naver.plug.ui.dialog;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorListener;

/**
 * The save request's failure: tells the save callback the error.
 */
final class ProfileModifyErrorListener implements MootErrorListener {
    private final ProfileModifySaveCallback callback;

    private ProfileModifyErrorListener(ProfileModifySaveCallback callback) {
        this.callback = callback;
    }

    public static MootErrorListener create(ProfileModifySaveCallback callback) {
        return new ProfileModifyErrorListener(callback);
    }

    @Override
    public void onError(PlugError error) {
        // Passes the error unchanged to ProfileModifySaveCallback.onSaveError, using the
        // instance given at creation.
        ProfileModifySaveCallback.onSaveError(callback, error);
    }
}
