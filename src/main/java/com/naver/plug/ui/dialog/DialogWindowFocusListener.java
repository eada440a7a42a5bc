package com.naver.plug.ui.dialog;

import android.app.Dialog;
import android.view.ViewTreeObserver;

/**
 * Tells the record settings dialog each focus change of its window (it goes full screen again).
 */
final class DialogWindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    private final Dialog dialog;

    private DialogWindowFocusListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public static ViewTreeObserver.OnWindowFocusChangeListener create(Dialog dialog) {
        return new DialogWindowFocusListener(dialog);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        RecordSettingDialogFragment.onDialogFocusChanged(dialog, hasFocus);
    }
}
