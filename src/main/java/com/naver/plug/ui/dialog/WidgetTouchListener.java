/*
 * Turns raw touches on the record widget into drags, taps and long presses by reading and writing
 * the owning dialog's shared fields. A down event records the start positions, and a move drags
 * the window. A release reports to the floating callback and snaps toward the quadrant the finger
 * left in. When the finger barely moved, the release is treated as a tap that stops or starts the
 * widget recording.
 */
package com.naver.plug.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.record.RecordManager;

final class WidgetTouchListener implements View.OnTouchListener {

    private final RecordWidgetDialog ownerDialog;

    private WidgetTouchListener(RecordWidgetDialog ownerDialog) {
        this.ownerDialog = ownerDialog;
    }

    public static View.OnTouchListener createListener(RecordWidgetDialog ownerDialog) {
        return new WidgetTouchListener(ownerDialog);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While a snap is running or the widget is gone, every event is consumed and nothing else
        // runs, including recording a new drag start.
        if (ownerDialog.moving || ownerDialog.widgetView.getVisibility() == View.GONE) {
            return true;
        }

        // Finger offset from the down position. On the down event itself the start values belong
        // to the previous gesture, but only move and release use this offset.
        int touchMoveX = (int)(event.getRawX() - ownerDialog.touchStartRawX);
        int touchMoveY = (int)(event.getRawY() - ownerDialog.touchStartRawY);

        // Checked on every event of the gesture, so the long press fires with the first event that
        // arrives more than 400 ms after the down. It is skipped while recording.
        if (event.getEventTime() - event.getDownTime() > RecordWidgetDialog.LONG_PRESS_MS && !ownerDialog.longPressHandled) {
            if (ownerDialog.floatingCallback != null && !ownerDialog.recording) {
                ownerDialog.floatingCallback.onFloatingClick();
                ownerDialog.longPressHandled = true;
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ownerDialog.touchStartRawX = event.getRawX();
                ownerDialog.touchStartRawY = event.getRawY();
                ownerDialog.widgetStartX = ownerDialog.layoutParams.x;
                ownerDialog.widgetStartY = ownerDialog.layoutParams.y;

                break;

            case MotionEvent.ACTION_UP:
                if (ownerDialog.floatingCallback != null) {
                    ownerDialog.floatingCallback.onRelease(event);
                    ownerDialog.longPressHandled = false;
                }

                // Snap directions: 1 up-left, 2 down-left, 3 up-right, 4 down-right
                if (event.getRawX() > ownerDialog.screenSize.x / 2 && event.getRawY() < ownerDialog.screenSize.y / 2) {
                    // The quadrant comes from the release point against the screen midlines: on a
                    // 1080x1920 screen, a release at (700, 500) snaps up-right. A point exactly on
                    // a midline falls through to down-left. Every release snaps, taps included.
                    ownerDialog.new EdgeSnapTimer(ownerDialog.moveHandler, RecordWidgetDialog.DIRECTION_UP_RIGHT).start();
                } else if (event.getRawX() < ownerDialog.screenSize.x / 2 && event.getRawY() < ownerDialog.screenSize.y / 2) {
                    ownerDialog.new EdgeSnapTimer(ownerDialog.moveHandler, RecordWidgetDialog.DIRECTION_UP_LEFT).start();
                } else if (event.getRawX() > ownerDialog.screenSize.x / 2 && event.getRawY() > ownerDialog.screenSize.y / 2) {
                    ownerDialog.new EdgeSnapTimer(ownerDialog.moveHandler, RecordWidgetDialog.DIRECTION_DOWN_RIGHT).start();
                } else {
                    ownerDialog.new EdgeSnapTimer(ownerDialog.moveHandler, RecordWidgetDialog.DIRECTION_DOWN_LEFT).start();
                }

                float distanceY = Math.abs(ownerDialog.touchStartRawY - event.getRawY());
                float distanceX = Math.abs(ownerDialog.touchStartRawX - event.getRawX());
                // Both distances must be under 40 px for the release to count as a tap.
                if (distanceY < RecordWidgetDialog.MOVE_THRESHOLD_PX && distanceX < RecordWidgetDialog.MOVE_THRESHOLD_PX) {
                    if (ownerDialog.floatingCallback != null) {
                        long now = System.currentTimeMillis();
                        // A second tap within 800 ms of the last accepted one is dropped, and
                        // break also skips the record toggle.
                        if (ownerDialog.lastClickTime != 0 && (now - ownerDialog.lastClickTime) < 800) {
                            break;
                        }
                        ownerDialog.lastClickTime = now;

                        ownerDialog.floatingCallback.onTap(event, touchMoveX + ownerDialog.widgetStartX, touchMoveY + ownerDialog.widgetStartY);

                        // Stops when recording. Otherwise it starts only if no widget recording is
                        // already running, and then attaches this dialog's listener.
                        if (ownerDialog.recording) {
                            RecordManager.stopForType(RecordManager.RECORD_TYPE.WIDGET);
                        } else {
                            if (!RecordManager.getInstance().isRecording(RecordManager.RECORD_TYPE.WIDGET)) {
                                RecordManager.start(ownerDialog, ownerDialog.recordConfig, RecordManager.RECORD_TYPE.WIDGET);
                                RecordManager.getInstance().setListener(ownerDialog.createRecordListener());
                            }
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // While dragging, only the right and bottom edges are bounded, by the widget size
                // dimension: with a 1080 px screen and a 150 px size, x is held at most 930. The
                // left and top limits come only from the snap handler.
                if (ownerDialog.widgetStartX + touchMoveX > (ownerDialog.screenSize.x - ownerDialog.getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal))) {
                    ownerDialog.layoutParams.x = ownerDialog.screenSize.x - ownerDialog.getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                } else {
                    ownerDialog.layoutParams.x = ownerDialog.widgetStartX + touchMoveX;
                }
                if (ownerDialog.widgetStartY + touchMoveY > (ownerDialog.screenSize.y - ownerDialog.getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal))) {
                    ownerDialog.layoutParams.y = ownerDialog.screenSize.y - ownerDialog.getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal);
                } else {
                    ownerDialog.layoutParams.y = ownerDialog.widgetStartY + touchMoveY;
                }

                // Skipped after dismiss, when decorView is null.
                if (ownerDialog.decorView != null) {
                    ownerDialog.windowManager.updateViewLayout(ownerDialog.decorView, ownerDialog.layoutParams);
                }
                if (ownerDialog.floatingCallback != null) {
                    ownerDialog.floatingCallback.onMove(event);
                }

                break;
        }

        // Returning false leaves the event to the view's own handling, so the no-op click listener
        // still runs on taps.
        return false;
    }
}
