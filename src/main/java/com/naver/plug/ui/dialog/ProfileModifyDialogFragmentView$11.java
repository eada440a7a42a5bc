package com.naver.plug.ui.dialog;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

/** The answer of the profile editor's save request: saved, or the server's error. */
final class ProfileModifyDialogFragmentView$11 {
    private final ProfileModifyDialogFragmentView view;

    ProfileModifyDialogFragmentView$11(ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    static void access$2800(ProfileModifyDialogFragmentView$11 callback, PlugError error) {
        callback.view.onModifyError(error);
    }

    static void access$2900(ProfileModifyDialogFragmentView$11 callback, MootResponses.NullResponse response) {
        callback.view.onModified();
    }
}
