package com.naver.plug.cafe.ui.write;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.naver.plug.ui.dialog.PermissionDialogFragmentView;

/** Runtime permissions of the plug SDK: checks, and requests that first say why. */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Shows the permission dialog with the message; its confirm asks the system for the permission. */
    public static void requestPermission(final Activity activity, final String permission, String message, final int requestCode) {
        PermissionDialogFragmentView.builder(activity, message)
                .setClickListener(new AlertDialogFragmentView.ClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                }).show();
    }

    /** The user has refused the permission before (the system would explain it now). */
    public static boolean isPermissionDenied(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
