package com.naver.plug.ui.dialog;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

/** The answer of the profile editor's save request: saved, or the server's error. */
final class ProfileModifySaveCallback {
    private final ProfileModifyDialogFragmentView view;

    ProfileModifySaveCallback(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    static void onSaveError(ProfileModifySaveCallback callback, PlugError error) {
        callback.view.onModifyError(error);
    }

    static void onSaved(ProfileModifySaveCallback callback, MootResponses.NullResponse response) {
        callback.view.onModified();
    }
}
