/*
 * Binds the record settings OK button to RecordSettingDialogFragment.onOkClick. It keeps the
 * fragment, both radio groups and the mic-on button captured in onViewCreated. Each click forwards
 * them, so the selection is read at click time, not when the listener was made.
 */
package com.naver.plug.ui.dialog;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The record settings' OK button: confirms the chosen resolution, quality and microphone.
 */
final class RecordSettingOkClickListener implements View.OnClickListener {
    private final RecordSettingDialogFragment fragment;
    private final RadioGroup groupResolution;
    private final RadioGroup groupQuality;
    private final RadioButton micButton;

    private RecordSettingOkClickListener(RecordSettingDialogFragment fragment, RadioGroup groupResolution, RadioGroup groupQuality, RadioButton micButton) {
        this.fragment = fragment;
        this.groupResolution = groupResolution;
        this.groupQuality = groupQuality;
        this.micButton = micButton;
    }

    public static View.OnClickListener create(RecordSettingDialogFragment fragment, RadioGroup groupResolution, RadioGroup groupQuality, RadioButton micButton) {
        return new RecordSettingOkClickListener(fragment, groupResolution, groupQuality, micButton);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed along, but onOkClick reads only the fragment, the groups and
        // the mic button.
        RecordSettingDialogFragment.onOkClick(fragment, groupResolution, groupQuality, micButton, view);
    }
}
