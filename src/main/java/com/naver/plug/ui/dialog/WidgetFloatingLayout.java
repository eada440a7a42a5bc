/*
 * Runs a single floating button window over an activity, held in a static instance and driven by
 * the static open, show, hide and close calls. open builds the window parameters and adds the view
 * through the activity's window manager. It records the instance only if that succeeds, and
 * opening on another activity first closes the old window. Touches are handled only while the
 * static listener is set. onTouch then moves the window by the finger's offset from the press and
 * reports each step to that listener.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.floating.FloatingWidgetController;

/**
 * The floating widget: one button in its own window above the game, reached through the static
 * instance, which is null while closed. Its touches keep the record widget's contract: a drag moves
 * the window (onMove), a press over 400 ms asks for the trash (onFloatingClick), every release is
 * told (onRelease), and a release within 40 px of the press is a tap at the window's position (onTap).
 */
public class WidgetFloatingLayout implements View.OnTouchListener {
    /**
     * The press and the release must lie less than 40 px apart on both axes to count as a tap; a
     * release 30 px right and 50 px down is not one.
     */
    private static final int MOVE_THRESHOLD_PX = 40;
    /**
     * The first event more than 400 ms after the press reports the long press, once per touch.
     */
    private static final int LONG_PRESS_MS = 400;

    /**
     * Null while no window is open; it holds an activity, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static WidgetFloatingLayout instance;
    /**
     * One listener shared by whichever window is open; while it is null, onTouch ignores touches.
     */
    private static FloatingWidgetController.FloatingTouchListener listener;

    private final Activity activity;
    private final View view;
    /**
     * The window's size, position and flags; x and y change while dragging.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    /**
     * The raw screen point of the press and the window's position at that moment: the base that a
     * drag's offset is added to.
     */
    private float touchStartRawX;
    private float touchStartRawY;
    private int widgetStartX;
    private int widgetStartY;
    /**
     * Limits onFloatingClick to one call per press; reset on each ACTION_DOWN.
     */
    private boolean longPressHandled;

    private WidgetFloatingLayout(Activity activity) {
        this.activity = activity;
        view = activity.getLayoutInflater().inflate(R.layout.widget_floating_layout, null);
        view.setOnTouchListener(this);
    }

    /** Shows the widget over the activity at the left edge; false if it shows there already or can't. */
    @SuppressLint("RtlHardcoded")
    public static boolean open(Activity activity) {
        // On the same activity there is nothing to do; on another activity, its window is closed
        // first.
        if (instance != null) {
            if (instance.activity == activity) {
                return false;
            }
            close();
        }
        WidgetFloatingLayout layout = new WidgetFloatingLayout(activity);
        layout.params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.params.gravity = Gravity.LEFT | Gravity.TOP;
        // Anchored top-left: it starts at the left edge, half the screen's height down.
        layout.params.y = GlinkSdkHolder.getScreenInfo().getScreenSize().y / 2;
        layout.params.format = PixelFormat.TRANSLUCENT;
        layout.params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch modal, so key input and touches outside the button go to the
        // activity's own window.
        layout.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        try {
            // If adding fails, the error is logged and false is returned, with instance not set
            // (it is null if an old window was just closed).
            activity.getWindowManager().addView(layout.view, layout.params);
        } catch (RuntimeException e) {
            Log.e("glink", "[error] open widget. " + e.getMessage());
            return false;
        }
        instance = layout;
        return true;
    }

    public static void setListener(FloatingWidgetController.FloatingTouchListener touchListener) {
        listener = touchListener;
    }

    public static boolean isShown() {
        // False both when no window is open and when hide has hidden the button.
        return instance != null && instance.view.getVisibility() == View.VISIBLE;
    }

    public static void hide() {
        if (instance != null) {
            // GONE hides the button but keeps the window added; show makes it visible again.
            instance.view.setVisibility(View.GONE);
        }
    }

    public static void show() {
        if (instance != null) {
            instance.view.setVisibility(View.VISIBLE);
        }
    }

    public static void close() {
        if (instance != null) {
            try {
                // A failed removal is only logged; instance is cleared either way.
                instance.activity.getWindowManager().removeView(instance.view);
            } catch (RuntimeException e) {
                Log.e("glink", "[error] close widget. " + e.getMessage());
            }
            instance = null;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false without a listener leaves the touch unhandled.
        if (listener == null) {
            return false;
        }
        // Runs before the action switch, so the long press is reported by whichever event comes
        // first after 400 ms, even the release. ACTION_DOWN itself has no elapsed time, so it
        // never triggers this.
        if (event.getEventTime() - event.getDownTime() > LONG_PRESS_MS && !longPressHandled) {
            longPressHandled = true;
            listener.onFloatingClick();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                widgetStartX = params.x;
                widgetStartY = params.y;
                longPressHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a press at raw (100, 300) with the window at (0, 540) that moves to
                // (150, 280) puts the window at (50, 520).
                params.x = widgetStartX + (int) (event.getRawX() - touchStartRawX);
                params.y = widgetStartY + (int) (event.getRawY() - touchStartRawY);
                // The layout is updated only while this is still the open instance, because a
                // closed one has been removed from the window manager.
                if (instance == this) {
                    activity.getWindowManager().updateViewLayout(view, params);
                }
                listener.onMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // Every release is reported before the tap test; a tap is reported with the
                // window's current position.
                listener.onRelease(event);
                if (Math.abs(event.getRawX() - touchStartRawX) < MOVE_THRESHOLD_PX
                        && Math.abs(event.getRawY() - touchStartRawY) < MOVE_THRESHOLD_PX) {
                    listener.onTap(event, params.x, params.y);
                }
                break;
        }
        // Every event is consumed while a listener is set.
        return true;
    }
}
