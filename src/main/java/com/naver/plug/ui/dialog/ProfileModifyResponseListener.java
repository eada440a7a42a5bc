/*
 * Adapts a Volley response listener for the profile save request: each response is passed on to
 * ProfileModifySaveCallback.onSaved together with the callback given at creation.
 */
package com.naver.plug.ui.dialog;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * The save request's answer: tells the save callback that the profile was saved.
 */
final class ProfileModifyResponseListener implements Response.Listener {
    private final ProfileModifySaveCallback callback;

    private ProfileModifyResponseListener(ProfileModifySaveCallback callback) {
        this.callback = callback;
    }

    public static Response.Listener create(ProfileModifySaveCallback callback) {
        return new ProfileModifyResponseListener(callback);
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request was built to deliver a MootResponses.NullResponse.
        ProfileModifySaveCallback.onSaved(callback, (MootResponses.NullResponse) response);
    }
}
