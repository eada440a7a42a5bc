/*
 * Drives the floating widget. It opens the floating layout and attaches touch handling: a tap
 * opens a menu, and a drag onto a trash target removes the button. Menu choices go to the cafe
 * home, screen capture, video recording, live start or removal. Recording goes through a settings
 * dialog and then a record widget with its own trash-drop handling, and a storage and microphone
 * permission check starts alongside. All state lives in the static layouts and in fragments found
 * by tag, so the controller is a fieldless singleton.
 */
package com.naver.plug.cafe.ui.floating;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.ui.record.RecordConfig;
import com.naver.plug.cafe.ui.write.PermissionUtils;
import com.naver.plug.cafe.util.DeviceUtils;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.StatisticsLogger;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.naver.plug.ui.dialog.FloatingMenuDialogFragment;
import com.naver.plug.ui.dialog.PermissionDialogFragmentView;
import com.naver.plug.ui.dialog.RecordSettingDialogFragment;
import com.naver.plug.ui.dialog.RecordWidgetDialog;
import com.naver.plug.ui.dialog.WidgetFloatingLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatingWidgetController {

    private static final Logger log = Logger.getLogger(FloatingWidgetController.class.getSimpleName());

    private static FloatingWidgetController instance = new FloatingWidgetController();

    public static FloatingWidgetController getInstance() {
        return instance;
    }

    private FloatingWidgetController() {
    }

    /**
     * The && chain stops at the first false: the button opens only if the device supports widgets
     * and widgetMode is not 0, and listeners are attached only after WidgetFloatingLayout.open
     * reports success.
     */
    public void showFloatingButton(final Activity activity, final FragmentManager fragmentManager) {
        log.debug("showFloatingButton");

        if (DeviceUtils.isWidgetAvailable(activity) && GlinkSdkHolder.getSettings().widgetMode != 0 && WidgetFloatingLayout.open(activity)) {
            setFloatingListener(activity, fragmentManager);
        }
    }

    /**
     * Resets the view to the normal widget drawable; a null view is ignored.
     */
    public static void setButtonBackground(View view) {
        if (view != null) {
            view.setBackgroundResource(R.drawable.pl_btn_wdplug_normal);
        }
    }

    /**
     * The activity and fragmentManager captured here are used later, when the menu, the toast and
     * the trash target are shown.
     */
    private void setFloatingListener(final Activity activity, final FragmentManager fragmentManager) {
        log.debug("setWidgetFloatingListener");

        WidgetFloatingLayout.setListener(new FloatingTouchListener() {
            @Override
            public void onTap(MotionEvent event, int x, int y) {
                log.debug("widget - onClick");
                // The menu is anchored at the tapped coordinates; a null result is checked below
                // and makes the tap do nothing.
                final FloatingMenuDialogFragment floatingMenu = FloatingMenuDialogFragment.newInstance(x, y);

                if (floatingMenu != null) {

                    setMenuListeners(activity, floatingMenu, fragmentManager);

                    // The button is hidden while the menu is up; FloatingHideListener shows it
                    // again when the menu is dismissed.
                    if (WidgetFloatingLayout.isShown()) {
                        WidgetFloatingLayout.hide();
                    }

                    if (activity != null) {
                        // isDestroyed exists from API 17, so below 17 the check is skipped and the
                        // menu is always added.
                        if (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                            // The menu is added under the tag "W_T" with a plain commit; with a
                            // null activity it is never added, even though the button was already
                            // hidden.
                            fragmentManager.beginTransaction().add(floatingMenu, "W_T").commit();
                        }
                    }
                }
            }

            @Override
            public void onRelease(MotionEvent event) {
                // A drop counts only while the trash target is showing. Releasing inside it closes
                // the floating button and shows the trash toast, and in either case the trash
                // target is closed so the next drag starts fresh.
                if (WidgetTrashLayout.isShowing()) {
                    if (WidgetTrashLayout.isTouchInside((int) event.getRawX(), (int) event.getRawY())) {
                        WidgetFloatingLayout.close();
                        Toast.makeText(activity, activity.getResources().getText(R.string.widget_trash), Toast.LENGTH_SHORT).show();
                    }
                    WidgetTrashLayout.close();
                }
            }

            @Override
            public void onMove(MotionEvent event) {
                // While dragging, the trash highlight is visible only when the raw screen position
                // is inside the button's enlarged hit area, so the user gets feedback before
                // release.
                if (WidgetTrashLayout.isShowing()) {
                    if (WidgetTrashLayout.isTouchInside((int) event.getRawX(), (int) event.getRawY())) {
                        WidgetTrashLayout.setBackgroundVisible(View.VISIBLE);
                    } else {
                        WidgetTrashLayout.setBackgroundVisible(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFloatingClick() {
                if (!WidgetTrashLayout.isShowing()) {
                    WidgetTrashLayout.show(activity);
                }
            }
        });
    }

    /**
     * Dismissal restores the floating button, and each item click is dispatched by view id after
     * the menu is dismissed.
     */
    private void setMenuListeners(final Activity activity, final FloatingMenuDialogFragment floatingMenu, final FragmentManager fragmentManager) {
        floatingMenu.setDismissListener(FloatingHideListener.getInstance());
        floatingMenu.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.dismiss();

                final int viewId = v.getId();

                // Cafe, capture and live each close the floating button right after their action.
                // Video leaves that to showRecordPrompt, and trash hands removal to
                // GlinkSdkHolder.removeWidget. An id that matches no branch only dismisses the
                // menu.
                if (viewId == R.id.float_item_cafe) {
                    Glink.startHome(activity);
                    WidgetFloatingLayout.close();

                } else if (viewId == R.id.float_item_capture) {
                    // Screen capture
                    StatisticsLogger.log(JackpotEvent.CLICK.WIDGET_CAPTURE_SCREEN);
                    GlinkSdk.captureScreen();
                    WidgetFloatingLayout.close();

                } else if (viewId == R.id.float_item_video) {
                    // video record
                    StatisticsLogger.log(JackpotEvent.CLICK.WIDGET_RECORD_VIDEO);
                    showRecordPrompt(activity, fragmentManager);

                } else if (viewId == R.id.float_item_live) {
                    StatisticsLogger.log(JackpotEvent.CLICK.WIDGET_LIVE_START);
                    WidgetFloatingLayout.close();

                } else if (viewId == R.id.float_item_trash) {
                    GlinkSdkHolder.removeWidget(activity);
                }
            }
        });
    }

    /**
     * Does nothing if recording is unavailable, the activity is null, or a settings dialog
     * ("R_S_T") or record widget ("R_T") is already attached, so repeated menu taps cannot stack
     * duplicate dialogs.
     */
    final void showRecordPrompt(final Activity activity, final FragmentManager fragmentManager) {
        if (GlinkSdkHolder.canRecord() && activity != null && fragmentManager.findFragmentByTag("R_S_T") == null
                && fragmentManager.findFragmentByTag("R_T") == null) {

            final RecordSettingDialogFragment settingDialog = RecordSettingDialogFragment.newInstance();
            settingDialog.setOnRecordSettingListener(new RecordSettingDialogFragment.OnRecordSettingListener() {
                @Override
                public void onSettingConfirmed(RecordConfig config) {
                    WidgetFloatingLayout.close();

                    RecordWidgetDialog recordWidget = RecordWidgetDialog.newInstance(config);
                    setRecordWidgetCallback(activity, recordWidget);
                    fragmentManager.beginTransaction().add(recordWidget, "R_T").commit();
                }
            });
            // The settings dialog is committed first, then the permission prompt starts and the
            // floating button closes; the record widget appears only once the user confirms.
            fragmentManager.beginTransaction().add(settingDialog, "R_S_T").commit();

            checkPermissions(activity);
            WidgetFloatingLayout.close();
        }
    }

    /**
     * Gives the record widget the same drag-to-trash handling, but a tap does nothing and a drop
     * on the trash ends recording.
     */
    private void setRecordWidgetCallback(final Activity activity, final RecordWidgetDialog widgetDialog) {
        widgetDialog.setFloatingCallback(new FloatingTouchListener() {
            @Override
            public void onTap(MotionEvent event, int x, int y) {
                // do nothing
            }

            @Override
            public void onRelease(MotionEvent event) {
                if (WidgetTrashLayout.isShowing()) {
                    if (WidgetTrashLayout.isTouchInside((int) event.getRawX(), (int) event.getRawY())) {
                        // dismissAllowingStateLoss removes the widget even after state is saved;
                        // recording is stopped against the activity that is current now, not the
                        // captured one.
                        widgetDialog.dismissAllowingStateLoss();
                        GlinkSdkHolder.stopRecording(GlinkSdkHolder.getCurrentActivity());
                    }
                    WidgetTrashLayout.close();
                }
            }

            @Override
            public void onMove(MotionEvent event) {
                if (WidgetTrashLayout.isShowing()) {
                    if (WidgetTrashLayout.isTouchInside((int) event.getRawX(), (int) event.getRawY())) {
                        WidgetTrashLayout.setBackgroundVisible(View.VISIBLE);
                    } else {
                        WidgetTrashLayout.setBackgroundVisible(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFloatingClick() {
                if (!WidgetTrashLayout.isShowing()) {
                    WidgetTrashLayout.show(activity);
                }
            }
        });
    }

    public void hideFloatingButton() {
        WidgetFloatingLayout.close();
    }

    /**
     * Asks only for the permissions that are missing; nothing is shown when both are granted or
     * the activity is null.
     */
    private void checkPermissions(final Activity activity) {
        if (activity != null) {
            final List<String> permissions = Arrays.asList(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            );

            final List<String> permissionsNeeded = new ArrayList<>();

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                }
            }

            final String messageStorage = activity.getString(R.string.permission_storage_record);
            final String messageMicrophone = activity.getString(R.string.permission_record);
            // For example, with both missing (size 2 equals the list's 2), one storage-message
            // dialog asks for both at once; with one missing (size 1), only that one is handled
            // below.
            if (permissionsNeeded.size() != 0) { // 승인 다 안됨
                if (permissionsNeeded.size() == permissions.size()) { // 모두 거절
                    // All denied or first request.
                    PermissionDialogFragmentView.builder(activity, messageStorage)
                            .setClickListener(new AlertDialogFragmentView.ClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 8080 is the request code the permission result will carry;
                                    // the array holds exactly the permissions found missing above.
                                    ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 8080);
                                }
                            }).show();
                } else { // 일부
                    // Storage is checked before microphone, so when only one permission is missing
                    // exactly one of these branches acts.
                    if (!PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, messageStorage, 9222);
                    } else if (!PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO})) {
                        // A microphone permission reported as denied gets only a toast; otherwise
                        // a dialog explains the need, then requests it.
                        if (PermissionUtils.isPermissionDenied(activity, Manifest.permission.RECORD_AUDIO)) {
                            Toast.makeText(activity, messageMicrophone, Toast.LENGTH_SHORT).show();
                        } else {
                            PermissionDialogFragmentView.builder(activity, messageMicrophone)
                                    .setClickListener(new AlertDialogFragmentView.ClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 8080);
                                        }
                                    }).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Touch callbacks shared by the floating button and the record widget: onFloatingClick shows
     * the trash target, onMove updates its highlight, onRelease resolves a drop and onTap opens
     * the menu.
     */
    public interface FloatingTouchListener {
        void onFloatingClick();

        void onTap(MotionEvent event, int x, int y);

        void onRelease(MotionEvent event);

        void onMove(MotionEvent event);
    }
}
