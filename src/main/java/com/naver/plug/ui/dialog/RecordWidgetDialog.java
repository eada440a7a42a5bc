/*
 * Shows a floating, draggable record button as a transparent, non-focusable dialog window anchored
 * at the top-left. onCreateDialog keeps the window's layout params and window manager.
 * WidgetTouchListener edits those params to drag the window, snaps it toward a corner on release
 * through EdgeSnapTimer and WidgetMoveHandler, and on a tap starts or stops a widget recording.
 * The listener from createRecordListener drives the display: a start plays the
 * expand-then-collapse countdown, ticks update the mm:ss timer, and a save resets and dismisses.
 * Pausing while recording stops the recording and dismisses.
 */
package com.naver.plug.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.floating.FloatingWidgetController;
import com.naver.plug.cafe.ui.record.RecordConfig;
import com.naver.plug.cafe.ui.record.RecordManager;
import com.naver.plug.cafe.ui.session.PlugSessionManager;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.UriUtil;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RecordWidgetDialog extends DialogFragment {
    private static final Logger LOG = Logger.getLogger(RecordWidgetDialog.class.getSimpleName());
    /**
     * Both the horizontal and the vertical finger travel must stay under this many pixels for a
     * release to count as a tap rather than a drag.
     */
    static final int MOVE_THRESHOLD_PX = 40;
    /**
     * The four direction values travel as Message.what from EdgeSnapTimer and pick the signs
     * WidgetMoveHandler applies to x and y.
     */
    static final int DIRECTION_UP_LEFT = 1;
    static final int DIRECTION_DOWN_LEFT = 2;
    static final int DIRECTION_UP_RIGHT = 3;
    static final int DIRECTION_DOWN_RIGHT = 4;
    private static final int DEFAULT_DIRECTION = DIRECTION_UP_RIGHT;
    /**
     * The first touch event arriving later than this after the down event fires the long-press
     * callback, once per gesture.
     */
    static final int LONG_PRESS_MS = 400;
    /**
     * Used both as the length of the expand animation and as the delay before the collapse is
     * posted.
     */
    private static final int EXPAND_DURATION_MS = 1000;

    private View            recordLayout;
    private View            recordView;
    private View            recordViewStop;
    private TextView        timerText;

    RecordConfig         recordConfig;

    View                 widgetView;

    /**
     * True while an edge-snap timer is running. It is set from the timer thread, and
     * WidgetTouchListener ignores every touch while it is set.
     */
    boolean moving;
    ViewGroup aniView;

    /**
     * Window position and raw finger position captured at ACTION_DOWN. Drag positions are the
     * start position plus the finger's offset from these values.
     */
    int                     widgetStartX;
    int                     widgetStartY;
    float                   touchStartRawX;
    float                   touchStartRawY;

    /**
     * Counts snap messages handled by WidgetMoveHandler since the latest EdgeSnapTimer was
     * created. The timer stops once the count reaches 200.
     */
    private int moveStepCount;

    WindowManager windowManager;
    View decorView;
    Point screenSize;
    /**
     * Wall-clock time of the last accepted tap. Taps within 800 ms of it are ignored.
     */
    long lastClickTime;

    /**
     * Limits the long-press callback to one call per gesture. It is cleared on release.
     */
    boolean longPressHandled;
    /**
     * Set in onRecordResumed. It decides whether a tap stops or starts a recording and whether
     * onPause stops one.
     */
    boolean recording;
    FloatingWidgetController.FloatingTouchListener floatingCallback;
    /**
     * The dialog window's own attributes object. The drag and snap code share it, edit its x and
     * y, and push it through windowManager.
     */
    WindowManager.LayoutParams layoutParams;

    /**
     * Handler() binds to the looper of the thread that constructs it, so snap messages sent from
     * the timer thread are handled on that looper.
     */
    Handler moveHandler = new WidgetMoveHandler();

    /**
     * The config is kept in a field, not in the arguments bundle, so a system-recreated instance
     * has none and onCreateDialog dismisses it.
     */
    public static RecordWidgetDialog newInstance(RecordConfig config) {
        Bundle args = new Bundle();
        RecordWidgetDialog fragment = new RecordWidgetDialog();
        fragment.setArguments(args);
        fragment.recordConfig = config;
        return fragment;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (recordConfig == null) {
            dismissAllowingStateLoss();
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Replaces all flags. Outside touches are reported rather than captured, and the window
        // never takes focus, so key input stays with the window below.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // requestFeature has to run before the dialog's content is set, which happens after
        // onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Only below API 25 is the window given the toast type; newer versions keep the dialog's
        // default type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }

        // Top-left gravity makes x and y absolute pixel offsets from the screen's top-left corner.
        // The drag, clamp and snap arithmetic all rely on this.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.0f;
        params.format = PixelFormat.TRANSPARENT;

        params.x = 0;
        params.y = 0;

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.record_widget_anim);

        // Kept so the touch and snap code can move the window later without going back through the
        // dialog.
        layoutParams = params;
        windowManager = dialog.getWindow().getWindowManager();

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume. The touch and snap code divide and clamp by this size, so it
        // must be set before the first touch arrives.
        screenSize = GlinkSdkHolder.getScreenInfo().getScreenSize();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        widgetView = inflater.inflate(R.layout.widget_record_layout, container, false);
        return widgetView;
    }

    @Override
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CafeManager.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        recordLayout = view.findViewById(R.id.record_layout);
        recordView = view.findViewById(R.id.record_view);
        recordViewStop = view.findViewById(R.id.record_view_stop);
        timerText = (TextView)view.findViewById(R.id.record_timer);
        // onTick overwrites this text while recording, and onRecordSaved resets it.
        timerText.setText("00:00");

        aniView = (ViewGroup)view.findViewById(R.id.record_ani_view);
        // The decor view is what the window manager moves. It is nulled on dismiss and destroy so
        // that later move updates are skipped.
        decorView = getDialog().getWindow().getDecorView();

        // All tap, drag and long-press handling is done by the touch listener; the click listener
        // does nothing.
        widgetView.setOnClickListener(WidgetClickListener.getInstance());
        widgetView.setOnTouchListener(WidgetTouchListener.createListener(this));
    }

    /**
     * Plays the expand half of the countdown. The controls and overlay are hidden, then the
     * overlay appears at animation start and widens from 48 dp to its current width over 1000 ms
     * while its texts fade in. When it ends, the collapse is posted 1000 ms later. The widget
     * stays disabled until endCountdownAnimation finishes.
     */
    private void startCountdownAnimation() {
        final View aniLayout = aniView.findViewById(R.id.record_ani_layout);
        final TextView aniTimerText = (TextView)aniView.findViewById(R.id.record_ani_timer_text);
        final TextView aniCopyText = (TextView)aniView.findViewById(R.id.record_ani_copy_text);
        final View aniIcon = aniView.findViewById(R.id.record_ani_icon);

        recordLayout.setVisibility(View.INVISIBLE);
        aniView.setVisibility(View.INVISIBLE);

        aniTimerText.setText(String.format("Start Recording", 3));

        AnimatorSet animatorSet = new AnimatorSet();
        // Moves x from 0 to 0, so the animator changes nothing itself. It only supplies timing and
        // the fraction for the width listener added below.
        ObjectAnimator animator = ObjectAnimator.ofFloat(aniView, "x", 0, 0);
        animatorSet.play(animator);
        animatorSet.setInterpolator(new DecelerateInterpolator(2.5f));
        animatorSet.setDuration(EXPAND_DURATION_MS);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                widgetView.setEnabled(false);
                aniView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                aniView.postDelayed(CollapseRunnable.createRunnable(RecordWidgetDialog.this), EXPAND_DURATION_MS);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(ExpandWidthListener.createListener(aniLayout,
                DisplayUtil.dpToPx(48f),
                aniLayout.getLayoutParams().width,
                aniTimerText,
                aniCopyText,
                aniIcon));
        animatorSet.start();
    }

    /**
     * Reverses the expand over 600 ms: the overlay narrows from its current width to 48 dp while
     * its contents fade. At the end the start button is swapped for the stop button, the controls
     * are shown, the overlay is removed and the widget is re-enabled.
     */
    final void endCountdownAnimation() {
        final View aniLayout = aniView.findViewById(R.id.record_ani_layout);
        final TextView aniTimerText = (TextView)aniView.findViewById(R.id.record_ani_timer_text);
        final TextView aniCopyText = (TextView)aniView.findViewById(R.id.record_ani_copy_text);
        final View aniIcon = aniView.findViewById(R.id.record_ani_icon);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(aniView, "x", 0, 0);
        animatorSet.play(animator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(600);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recordView.setVisibility(View.GONE);
                recordViewStop.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                aniView.setVisibility(View.GONE);
                widgetView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(CollapseWidthListener.createListener(aniLayout,
                aniLayout.getLayoutParams().width,
                DisplayUtil.dpToPx(48f),
                aniTimerText,
                aniCopyText,
                aniIcon));
        animatorSet.start();
    }

    final RecordManager.RecordListener createRecordListener() {
        // Two-digit zero padding, shared by every tick of this listener.
        final DecimalFormat format = new DecimalFormat("00");
        return new RecordManager.RecordListener() {

            @Override
            public void onRecordResumed() {
                // Set before the animation, so that any later tap stops this recording instead of
                // starting another.
                recording = true;
                startCountdownAnimation();

                LOG.debug("recording" + " - onStart()");
                // Both levels are null-checked. While recording, the session dialog closes on an
                // outside touch; onRecordSaved turns that off again.
                if (PlugSessionManager.getInstance() != null && PlugSessionManager.getInstance().getPlugDialog() != null) {
                    PlugSessionManager.getInstance().getPlugDialog().setCanceledOnTouchOutside(true);
                }
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onRecordSaved(String path) {
                // The display reset, toast, media scan and session-dialog change need a live
                // activity. The SDK notification and the dismissal below run either way.
                if (getActivity() != null) {

                    LOG.debug("recording" + " = onStop()");
                    recordView.setVisibility(View.VISIBLE);
                    recordViewStop.setVisibility(View.GONE);
                    timerText.setText("00:00");
                    Toast.makeText(getActivity(), getResources().getString(R.string.record_saved), Toast.LENGTH_SHORT).show();
                    // Broadcasts the file URI so the media scanner indexes the saved recording.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, UriUtil.parse("file://" + path)));
                    if (PlugSessionManager.getInstance() != null && PlugSessionManager.getInstance().getPlugDialog() != null) {
                        PlugSessionManager.getInstance().getPlugDialog().setCanceledOnTouchOutside(false);
                    }
                }
                GlinkSdk.notifyRecordSaved(UriUtil.parse("file://" + path).toString());
                dismissAllowingStateLoss();
            }

            @Override
            public void onRecordError() {
                Log.e("PLUG", "Record error");
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long seconds) {
                // Ticks only change the text while recording is set.
                if (recording) {
                    String strMin;
                    String strSec;
                    // Worked example: 125 seconds gives min 2 and sec 5, shown as 02:05. At 6000
                    // seconds the minute part grows to 100:00.
                    int min = (int) seconds / 60;
                    int sec = (int) seconds % 60;
                    strMin = format.format(min);
                    strSec = format.format(sec);
                    timerText.setText(strMin + ":" + strSec);
                }
            }
        };
    }

    public void setFloatingCallback(FloatingWidgetController.FloatingTouchListener callback) {
        this.floatingCallback = callback;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording is never left running once the fragment pauses: it is stopped and the dialog
        // dismissed.
        if (recording) {
            RecordManager.stop();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        decorView = null;
        // Runs on every destroy, whether or not a recording was active.
        RecordManager.reset();
    }

    @Override
    public void dismiss() {
        // Clearing decorView first makes WidgetMoveHandler and WidgetTouchListener skip
        // updateViewLayout on a window that is being removed.
        decorView = null;
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Same reason as dismiss: later move updates must not reach the removed window.
        decorView = null;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When RecordManager reports false, recording is cleared, so the next tap starts a
        // recording rather than stopping one.
        if(!RecordManager.onActivityResult(requestCode, resultCode, data)) {
            recording = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drives a snap toward a screen corner. It computes fixed per-tick x and y steps from the
     * distances to the target edges. A 1 ms repeating task then sends one message per tick to the
     * handler, which moves and clamps the window.
     */
    class EdgeSnapTimer extends Timer {

        private final int stepSize = 200;
        private TimerTask moveTask;

        EdgeSnapTimer(final Handler handler, final int direction) {
            // Shared with the handler, and reset here so each new snap counts its own steps.
            moveStepCount = 0;
            int xTicks = 0;
            int yTicks = 0;
            // Distance to travel is split into 200-px chunks to get the per-tick step
            if (direction == DEFAULT_DIRECTION) {
                int gapX = (screenSize.x - layoutParams.x) + layoutParams.width;
                int gapY = layoutParams.y > 0 ? layoutParams.y : 0;
                // A step is gap/200 + 1 pixels, or 1 when the gap is under 200. A gap of 450 gives
                // 3 px per tick and a gap of 150 gives 1. Up-right measures x to the right edge
                // and y to the top, with negative y treated as 0.
                xTicks = gapX / stepSize > 0 ? gapX / stepSize + 1 : 1;
                yTicks = gapY / stepSize > 0 ? gapY / stepSize + 1 : 1;
            } else if (direction == DIRECTION_UP_LEFT) {
                // In the other three directions the x gap is the current x. Only the down
                // directions measure y against the screen height.
                int gapX = layoutParams.x;
                int gapY = layoutParams.y > 0 ? layoutParams.y : 0;
                xTicks = gapX / stepSize > 0 ? gapX / stepSize + 1 : 1;
                yTicks = gapY / stepSize > 0 ? gapY / stepSize + 1 : 1;
            } else if (direction == DIRECTION_DOWN_RIGHT) {
                int gapX = layoutParams.x;
                int gapY = (screenSize.y - layoutParams.y) + layoutParams.height;
                xTicks = gapX / stepSize > 0 ? gapX / stepSize + 1 : 1;
                yTicks = gapY / stepSize > 0 ? gapY / stepSize + 1 : 1;
            } else if (direction == DIRECTION_DOWN_LEFT) {
                int gapX = layoutParams.x;
                int gapY = (screenSize.y - layoutParams.y) + layoutParams.height;
                xTicks = gapX / stepSize > 0 ? gapX / stepSize + 1 : 1;
                yTicks = gapY / stepSize > 0 ? gapY / stepSize + 1 : 1;
            } else {
                return;
            }
            final int xTicksCopy = xTicks;
            final int yTicksCopy = yTicks;

            moveTask = new TimerTask() {
                @Override
                public void run() {
                    // Set on the timer thread on every run. The touch listener reads it to ignore
                    // touches while the widget snaps.
                    moving = true;
                    Message msg = new Message();
                    msg.what = direction;
                    msg.arg1 = xTicksCopy;
                    msg.arg2 = yTicksCopy;
                    handler.sendMessage(msg);
                    // moveStepCount is advanced by the handler, so the stop depends on messages
                    // handled rather than sent. Clamping in the handler holds the window at the
                    // screen edges meanwhile.
                    if (moveStepCount >= stepSize) {
                        // stops the whole timer, not only this task
                        EdgeSnapTimer.this.cancel();
                        moving = false;
                    }
                }
            };
        }

        public void start() {
            // Runs the task immediately and then every 1 ms on this Timer's own thread.
            schedule(moveTask, 0L, 1L);
        }
    }

    @SuppressLint("HandlerLeak")
    class WidgetMoveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int stepX = msg.arg1;
            int stepY = msg.arg2;
            switch (msg.what) {
                case DIRECTION_UP_LEFT :
                    layoutParams.x -= stepX;
                    layoutParams.y -= stepY;
                    break;
                case DIRECTION_DOWN_LEFT :
                    layoutParams.x -= stepX;
                    layoutParams.y += stepY;
                    break;
                case DIRECTION_UP_RIGHT :
                    layoutParams.x += stepX;
                    layoutParams.y -= stepY;
                    break;
                case DIRECTION_DOWN_RIGHT :
                    layoutParams.x += stepX;
                    layoutParams.y += stepY;
                    break;
            }

            // Keeps the widget fully on screen. With a 1080 px wide screen and a 150 px widget, x
            // is held between 0 and 930, so repeated steps stop at the edge instead of
            // overshooting.
            if (layoutParams.x < 0) {
                layoutParams.x = 0;
            } else if ((layoutParams.x + widgetView.getWidth()) > screenSize.x) {
                layoutParams.x = screenSize.x - widgetView.getWidth();
            }
            if (layoutParams.y < 0) {
                layoutParams.y = 0;
            } else if ((layoutParams.y + widgetView.getHeight()) > screenSize.y) {
                layoutParams.y = screenSize.y - widgetView.getHeight();
            }

            // Counted even when the position was clamped, so the timer still reaches its stop
            // count.
            moveStepCount++;

            // decorView is null after dismiss or destroy, which stops late messages from updating
            // the window.
            if (decorView != null) {
                windowManager.updateViewLayout(decorView, layoutParams);
            }
        }
    }
}
