/*
 * Relative layout that can be drawn see-through and then stops taking input. setWindowAlpha stores
 * an alpha from 0 to 255, toggles enabled, clickable and long-clickable, and redraws. Below 0xFF,
 * dispatchDraw draws the children through a layer with that alpha and onInterceptTouchEvent takes
 * every event away from the children.
 */
package com.naver.plug.cafe.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TransparentGlinkLayout extends RelativeLayout{
    public static final int SAVE_FLAG = 0x0004;
    public static final int LAYER_FLAG = 0x1;

    private int windowAlpha;
    private Paint mLayerPaint;

    public TransparentGlinkLayout(Context context)  {
        super(context);
        init();
    }

    public TransparentGlinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransparentGlinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        windowAlpha = 0xFF;
        mLayerPaint = new Paint();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void dispatchDraw (Canvas canvas ) {
        // Android P and later use the saveLayerAlpha overload without flags; earlier releases pass
        // SAVE_FLAG.
        if (windowAlpha != 0xFF) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), windowAlpha);
            } else {
                canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), windowAlpha, SAVE_FLAG);
            }
        } else {
            // At full opacity, only releases before O save a layer, with empty bounds, the plain
            // paint and LAYER_FLAG.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                canvas.saveLayer(0, 0, 0, 0, mLayerPaint, LAYER_FLAG);
            }
        }
        super.dispatchDraw(canvas);
    }

    public void setWindowAlpha(int alpha) {
        windowAlpha = alpha;
        if (alpha == 0xFF) {
            setEnabled(true);
            setClickable(true);
            setLongClickable(true);
        } else {
            setEnabled(false);
            setClickable(false);
            setLongClickable(false);
        }
        // Redraws so dispatchDraw picks up the new alpha.
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A faded layout is disabled and not clickable, so its own touch handling does not consume
        // the intercepted events; they go back to the parent and the children get none.
        if (windowAlpha != 0xFF)
            return true;
        else
            return false;
    }
}
