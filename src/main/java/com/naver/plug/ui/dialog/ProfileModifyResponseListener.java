package com.naver.plug.ui.dialog;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Profile Modify Response Listener #1.
 */
final class ProfileModifyResponseListener implements Response.Listener {
    private final ProfileModifyDialogFragmentView$11 view;

    private ProfileModifyResponseListener(ProfileModifyDialogFragmentView$11 view) {
        this.view = view;
    }

    public static Response.Listener create(ProfileModifyDialogFragmentView$11 view) {
        return new ProfileModifyResponseListener(view);
    }

    @Override
    public void onResponse(Object response) {
        // The response must be a MootResponses.NullResponse. Any other type throws
        // ClassCastException here.
        ProfileModifyDialogFragmentView$11.access$2900(view, (MootResponses.NullResponse) response);
    }
}
