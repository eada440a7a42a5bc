/*
 * Handles the record settings cancel button by closing the dialog and then restoring the SDK state
 * with its current state.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

import com.naver.glink.android.sdk.GlinkSdkHolder;

/**
 * The record settings' cancel button: closes them and restores the SDK state.
 */
final class RecordSettingCancelClickListener implements View.OnClickListener {
    private final RecordSettingDialogFragment fragment;

    private RecordSettingCancelClickListener(RecordSettingDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(RecordSettingDialogFragment fragment) {
        return new RecordSettingCancelClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        // dismiss() does not fire the fragment's onCancel, so the restore that onCancel does for
        // back presses has to be repeated here.
        GlinkSdkHolder.restoreState(GlinkSdkHolder.getState());
    }
}
