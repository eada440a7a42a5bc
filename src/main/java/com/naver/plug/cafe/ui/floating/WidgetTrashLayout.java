/*
 * Shows a single trash target in its own window over the activity and answers hit tests against
 * it, so a dragged widget can be thrown away. One static instance holds that window: show creates
 * it only when none exists, close removes it, and detaching clears it. As a result isShowing is
 * just a null check. The hit margin is set when the window is added and is shared by every hit
 * test.
 */
package com.naver.plug.cafe.ui.floating;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.naver.glink.android.sdk.R;

public class WidgetTrashLayout extends RelativeLayout {

    /**
     * The one live trash window, or null when none is shown; volatile, so a write on one thread is
     * seen by reads on others.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile WidgetTrashLayout instance;
    /**
     * Extra hit slop on each side of the trash button, half the normal widget size; it stays 0
     * until a window has been added once.
     */
    private static int margin;

    private View trashButton;
    private View background;

    private WindowManager windowManager;

    public WidgetTrashLayout(Context context) {
        super(context);
    }

    public WidgetTrashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetTrashLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WidgetTrashLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("InflateParams")
    public static void show(Activity activity) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        // Does nothing when a trash window already exists, so repeated calls during one drag add
        // only one window.
        if (instance == null) {
            instance = (WidgetTrashLayout) inflater.inflate(R.layout.widget_trash_layout, null);
            instance.addToWindow(activity);
        }
    }

    public static void close() {
        if (instance != null) {
            // The instance is cleared whether or not removeView throws, so a failed removal never
            // leaves isShowing stuck at true.
            try {
                instance.windowManager.removeView(instance);
                instance = null;

            } catch (Exception e) {
                Log.e("glink", "[error] closeFloatingView. " + e.getMessage());
                instance = null;
            }
        }
    }

    public static boolean isTouchInside(int x, int y) {
        if (instance != null) {
            final int[] coordinate = new int[2];
            instance.trashButton.getLocationOnScreen(coordinate);

            // Bounds grow by margin on each side. For example, a 100x100 button at (490, 60) with
            // margin 60 accepts x from 430 to 650 and y from 0 to 220. With no window the result
            // is false.
            if (x >= coordinate[0] - margin && x <= coordinate[0] + instance.trashButton.getWidth() + margin &&
                    y >= coordinate[1] - margin && y <= coordinate[1] + instance.trashButton.getHeight() + margin) {
                return true;
            }
        }
        return false;
    }

    public static boolean isShowing() {
        return instance != null;
    }

    public static void setBackgroundVisible(int visibility) {
        if (instance != null) {
            instance.background.setVisibility(visibility);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also clears the instance when the window goes away without close, unless a newer
        // window has taken its place.
        if (instance == this) {
            instance = null;
        }
    }

    @SuppressLint("RtlHardcoded")
    private void addToWindow(Activity activity) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        try {
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            // Centres using the widget size, not this layout's width; for example, a 1080-pixel
            // display and a 120-pixel widget give x = 540 - 60 = 480.
            params.x = size.x / 2 - getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal) / 2;
            params.y = getResources().getDimensionPixelSize(R.dimen.glink_trash_top_margine);
            params.format = PixelFormat.TRANSLUCENT;
            // A sub-panel window that never takes focus, so keys stay with the activity, and that
            // is told about touches outside it.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(this, params);

            trashButton = findViewById(R.id.btn_trash);
            background = findViewById(R.id.trash_background);
            // The highlight starts hidden; the controller's onMove shows it only while a touch is
            // over the button.
            background.setVisibility(View.INVISIBLE);

            margin = getResources().getDimensionPixelSize(R.dimen.glink_widget_size_normal) / 2;

        } catch (Exception e) {
            Log.e("glink", "[error] addToWindow. " + e.getMessage());
            // On any failure the instance is cleared, so isShowing reports false and the next show
            // tries again.
            instance = null;
        }
    }
}
