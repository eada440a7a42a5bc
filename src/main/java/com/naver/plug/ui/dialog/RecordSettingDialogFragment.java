/*
 * Shows a bottom sheet where the user picks recording resolution, quality and microphone. OK
 * builds a RecordConfig and hands it to the registered listener, but only once storage write
 * permission is held; cancel, back or an outside tap restores the SDK state. The window's focus
 * changes go through DialogWindowFocusListener to DialogWindowHelper. The listener is never saved,
 * so a fragment restored from saved state closes itself.
 */
package com.naver.plug.ui.dialog;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.record.RecordConfig;
import com.naver.plug.cafe.ui.write.PermissionUtils;
import com.naver.plug.cafe.util.CafeManager;

public class RecordSettingDialogFragment extends DialogFragment {
    public static RecordSettingDialogFragment newInstance() {
        Bundle args = new Bundle();

        RecordSettingDialogFragment fragment = new RecordSettingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog has no content yet, so window features can still be requested here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DialogWindowHelper.setup(dialog);

        // OnWindowFocusChangeListener exists only from API 18, hence the version check. The
        // fragment's view is not made yet here, so the listener goes on the window's decor view.
        View decorView = dialog.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && decorView.getViewTreeObserver() != null) {
            decorView.getViewTreeObserver().addOnWindowFocusChangeListener(DialogWindowFocusListener.create(dialog));
        }

        return dialog;
    }

    static void onDialogFocusChanged(Dialog dialog, boolean hasFocus) {
        DialogWindowHelper.onFocusChanged(dialog, hasFocus);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike a plain in-place edit, setAttributes applies the changes: a full-width sheet at
        // the bottom, only as tall as its content.
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setWindowAnimations(R.style.record_setting_anim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_record_setting_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CafeManager.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        final View ok = view.findViewById(R.id.record_setting_ok);
        final View cancel = view.findViewById(R.id.record_setting_cancel);
        final RadioGroup groupQuality = (RadioGroup) view.findViewById(R.id.setting_quality_radio_group);
        final RadioGroup groupResolution = (RadioGroup) view.findViewById(R.id.setting_resolution_radio_group);
        final RadioButton micOn = (RadioButton) view.findViewById(R.id.record_setting_mic_on);
        final RadioButton micOff = (RadioButton) view.findViewById(R.id.record_setting_mic_off);

        // The microphone defaults to on each time the view is built; micOn is what the OK listener
        // reads.
        micOn.setChecked(true);
        micOff.setChecked(false);
        // The views are captured now, but their checked state is read only when OK is pressed.
        ok.setOnClickListener(RecordSettingOkClickListener.create(this, groupResolution, groupQuality, micOn));
        cancel.setOnClickListener(RecordSettingCancelClickListener.create(this));

        GlinkSdkHolder.getTheme().apply(micOn);
        GlinkSdkHolder.getTheme().apply(micOff);
        GlinkSdkHolder.getTheme().apply(ok, true, 2);
    }

    /**
     * Without storage permission it asks for it under request code 8090 and closes without
     * confirming, so the user must reopen the settings and press OK again. With permission, for
     * example 720 and high quality with the mic on, it gives RecordConfig(720, 4000000, true);
     * with no listener the choice is dropped.
     */
    static void onOkClick(RecordSettingDialogFragment fragment, RadioGroup groupResolution, RadioGroup groupQuality, RadioButton micButton, View view) {
        if (!PermissionUtils.hasPermissions(fragment.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PermissionUtils.requestPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, fragment.getString(R.string.record_permission_error), 8090);
            fragment.dismiss();
        } else {
            if (fragment.listener != null) {
                RecordConfig config = new RecordConfig(fragment.getResolutionHeight(groupResolution), fragment.getQualityBitrate(groupQuality), micButton.isChecked());
                fragment.listener.onSettingConfirmed(config);
            }
            fragment.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Covers back presses and outside taps; the cancel button restores the state itself
        // because dismiss skips this method.
        GlinkSdkHolder.restoreState(GlinkSdkHolder.getState());
    }

    private int getQualityBitrate(RadioGroup group) {
        int checkedId = group.getCheckedRadioButtonId();
        // The middle value is kept when medium or nothing is checked (-1); for example, low gives
        // 900000.
        int bitrate = 2200000;
        if (checkedId == R.id.rb_quality_low) {
            bitrate = 900000;
        } else if (checkedId == R.id.rb_quality_high) {
            bitrate = 4000000;
        }
        return bitrate;
    }

    final int getResolutionHeight(RadioGroup group) {
        int checkedId = group.getCheckedRadioButtonId();
        // 360, 480 and 720 map to themselves; any other checked id, or none, returns this initial
        // value unchanged.
        int height = 2200000;
        if (checkedId == R.id.rb_resolution_360) {
            height = 360;
        } else if (checkedId == R.id.rb_resolution_480) {
            height = 480;
        } else if (checkedId == R.id.rb_resolution_720) {
            height = 720;
        }
        return height;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A restored fragment always reaches here with a null listener, because the listener is
        // not part of the saved state.
        if (savedInstanceState != null && listener == null) {
            // 설정값이 넘어오지 않은 시점에서 표시된 Dialog 라면 닫아버린다.
            dismiss();
        }
    }

    /**
     * Setters
     */
    public interface OnRecordSettingListener {
        void onSettingConfirmed(RecordConfig config);
    }

    /**
     * Package-private so the static onOkClick can reach it; null until setOnRecordSettingListener
     * is called.
     */
    OnRecordSettingListener listener;

    public void setOnRecordSettingListener(OnRecordSettingListener listener) {
        this.listener = listener;
    }
}
