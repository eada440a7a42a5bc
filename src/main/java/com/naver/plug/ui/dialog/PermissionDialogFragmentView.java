package com.naver.plug.ui.dialog;

import android.app.Activity;

import com.naver.glink.android.sdk.R;

/**
 * The plug SDK's dialog that says why a permission is asked for; its confirm button goes on to the
 * system's request (the click listener).
 */
public class PermissionDialogFragmentView extends AlertDialogFragmentView {

    public static AlertDialogFragmentView.Builder builder(Activity activity, String message) {
        return new Builder(activity, message);
    }

    public static class Builder extends AlertDialogFragmentView.Builder {
        Builder(Activity activity, String message) {
            super(activity, message);
        }

        @Override
        protected int layout() {
            return R.layout.alert_permission_dialog;
        }
    }
}
