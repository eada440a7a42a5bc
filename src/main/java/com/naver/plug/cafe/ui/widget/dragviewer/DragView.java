/*
 * Full-screen viewer container that lets the user drag its content vertically to dismiss it.
 * onInterceptTouchEvent watches gestures without stealing them, switches to DRAGGING once a move
 * is mostly vertical or long, and accumulates dragOffset, which onLayout uses to shift the content
 * child while the background layer fades. On release a short drag is animated back to zero by a
 * Timer whose ticks go to DragHandler, ending in resetState, and a long drag ends in END. Each
 * state change is posted through EventBus as a DragStateEvent, and zoom reported through
 * onScaleChanged suspends drag tracking.
 */
package com.naver.plug.cafe.ui.widget.dragviewer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.model.PlugBase;

import java.util.Timer;
import java.util.TimerTask;

public class DragView extends RelativeLayout implements com.naver.plug.cafe.ui.viewer.image.scale.OnScaleChangeListener {
    /**
     * Created in the constructor, so it is bound to the constructing thread's looper; the settle
     * timer sends its ticks here so layout happens on that thread.
     */
    private DragHandler handler;
    /**
     * Background layer added first as child 0; its alpha follows the drag, and the real content is
     * expected at index 1.
     */
    private View contentLayer;

    public enum DragState {
        NONE,
        DRAGGING,
        END
    }

    // stores the dragging offset.
    private int dragOffset = 0;
    private int horizontalOffset = 0;
    /**
     * Zero in lastRawY or lastRawX means unset: the first move after a reset seeds them from the
     * event.
     */
    private float lastRawY, lastRawX, downRawY, downRawX;
    // stores whether the layout is touch moved.
    private boolean touchMoved, zoomed;
    // stores the current state.
    private DragState currentState;


    public DragView(Context context) {
        super(context);
        handler = new DragHandler();
        currentState = DragState.NONE;
        init(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new DragHandler();
        currentState = DragState.NONE;
        init(context);
    }

    public DragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new DragHandler();
        currentState = DragState.NONE;
        init(context);
    }

    private void init(Context ctx) {
        // Fills the parent and puts the background layer beneath any children added later, such as
        // inflated content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayer = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayer.setBackground(new ColorDrawable(getResources().getColor(R.color.viewer_bg)));
        addView(contentLayer, params);
        // consume touch event.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * set current state and notifies the object.
     *
     * @param state current drag state.
     */
    public void setCurrentState(final DragState state) {
        // Only a real change is stored and announced, and the event is posted to the view's queue,
        // so listeners get it later on the UI thread even when this runs on the settle timer's
        // thread.
        if (currentState != state) {
            currentState = state;
            this.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.post(new DragStateEvent(state));
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While zoomed the down point is not recorded, leaving the gesture to the zoomable
                // content.
                if (zoomed)
                    return super.onInterceptTouchEvent(ev);

                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Release threshold is 15% of height: at 1000 px, a |dragOffset| of 100 settles
                // back and 200 ends the drag. Every release takes one branch, even without a drag;
                // with a zero offset the settle timer's first tick cancels it and resets the
                // state.
                if (Math.abs(dragOffset) < (int) (getMeasuredHeight() * 0.15)) {
                    startSettleAnimation();
                    requestLayout();
                    return super.onInterceptTouchEvent(ev);
                } else {
                    finishDrag();
                    return super.onInterceptTouchEvent(ev);
                }
            case MotionEvent.ACTION_MOVE:
                if (zoomed) {
                    return super.onInterceptTouchEvent(ev);
                }

                // Lets onLayout apply its horizontal inset only once a move has happened.
                touchMoved = true;
                if (lastRawY == 0) {
                    lastRawY = ev.getRawY();
                }
                if (lastRawX == 0) {
                    lastRawX = ev.getRawX();
                }

                // mostly vertical drag that did not start near the bottom
                if ((Math.abs(downRawX - ev.getRawX()) * 1.5 < Math.abs(downRawY - ev.getRawY())
                        && Math.abs(downRawY - ev.getRawY()) > getMeasuredHeight() * 0.02
                        && downRawY < getMeasuredHeight() * 0.85)
                        // or a long vertical drag
                        || Math.abs(downRawY - ev.getRawY()) > getMeasuredHeight() * 0.3) {

                    // Reached, for height 1000 and a down at y 400, by a move 20 across and 50
                    // down (30 < 50, 50 > 20, 400 < 850); any move over 300 vertically qualifies
                    // regardless of the other checks.
                    setCurrentState(DragState.DRAGGING);
                }

                if (currentState == DragState.DRAGGING) {
                    // Adds the change since the last recorded Y; because lastRawY was seeded on
                    // the first move, the first dragging step includes all vertical movement since
                    // then.
                    dragOffset += (int) (ev.getRawY() - lastRawY);
                    lastRawY = ev.getRawY();
                    lastRawX = ev.getRawX();
                    contentLayer.setAlpha(getBackgroundAlpha());
                }
        }
        // Relayout on every event so onLayout applies the latest dragOffset; returning the
        // superclass result means this view observes gestures without taking them from its
        // children.
        requestLayout();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Index 1 is the first child after the background layer; without one nothing is
        // repositioned.
        View child = getContentChildView();
        if (child != null) {
            int offset = 0;
            if (touchMoved) {
                // The inset follows |dragOffset| but is capped at 6% of the width.
                if (getMeasuredWidth() * 0.06 < Math.abs(dragOffset)) {
                    offset = (int) (getMeasuredWidth() * 0.06);
                } else {
                    offset = Math.abs(dragOffset);
                }
            }
            l = 0 + offset + horizontalOffset;
            t = getMeasuredHeight() / 2 - child.getMeasuredHeight() / 2 + dragOffset;
            r = getMeasuredWidth() - offset + horizontalOffset;
            b = getMeasuredHeight() / 2 - child.getMeasuredHeight() / 2 + dragOffset + child.getMeasuredHeight();

            // The child keeps its measured height, is centred vertically, shifted by dragOffset
            // and spans the full width: with height 1000, child 600 and dragOffset 50 it lands at
            // top 250 and bottom 850.
            child.layout(0, t, getMeasuredWidth(), b);
        }
    }

    /**
     * Alpha falls linearly to 0 as |dragOffset| reaches 10% of height: at 1000 px an offset of 50
     * gives 1 - 50/100 = 0.5, 100 or more gives 0, values under 0.01 become 0, and a horizontal
     * offset alone gives 0.99.
     */
    private float getBackgroundAlpha() {
        float alpha = 1f;
        if (this.horizontalOffset != 0 || dragOffset != 0) {
            double percentY = 1;
            if (Math.abs(dragOffset) > 0) {
                percentY = Math.abs(dragOffset) * 100 / (getMeasuredHeight() * 0.1);
            }
            percentY = 1 - percentY / 100;

            alpha = (float) (percentY < 0.01 ? 0 : percentY);
        }
        return alpha;
    }

    /**
     * Returns every drag field to its start value and announces NONE; the settle timer calls it
     * once both offsets reach zero.
     */
    private void resetState() {
        dragOffset = 0;
        lastRawY = 0;
        lastRawX = 0;
        horizontalOffset = 0;
        touchMoved = false;
        setCurrentState(DragState.NONE);
    }


    private void startSettleAnimation() {
        new DragAnimationTimer(handler).start();
    }

    /**
     * Hides the background layer at once and announces END; dragOffset is not cleared here, so the
     * content stays where it was released.
     */
    private void finishDrag() {
        contentLayer.setAlpha(0f);
        setCurrentState(DragState.END);
    }


    private View getContentChildView() {
        return getChildAt(1);
    }

    @Override
    public void onScaleChanged(float scale) {
        // Any scale outside 0.99 to 1 counts as zoomed, which makes down and move events skip drag
        // tracking.
        zoomed = scale > 1f || scale < 0.99f;
    }

    /**
     * drag converge animator.
     */
    class DragAnimationTimer extends Timer {
        /**
         * Upper limit, in pixels per tick, for the step read from resources.
         */
        private final int maxStep = 6;
        private final int step;
        private TimerTask task;

        DragAnimationTimer(final Handler handler) {
            step = getAnimationSpeed();
            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread: each tick moves both offsets one step toward
                    // zero, then asks the handler to relayout and refresh the alpha.
                    Message msg = new Message();
                    if (horizontalOffset > 0) {
                        horizontalOffset -= step;
                    } else if (horizontalOffset < 0) {
                        horizontalOffset += step;
                    }
                    if (dragOffset > 0) {
                        dragOffset -= step;
                    } else if (dragOffset < 0) {
                        dragOffset += step;
                    }
                    handler.sendMessage(msg);
                    // Snaps a remainder no larger than one step to zero so the loop can end: with
                    // step 6, an offset of 20 becomes 14, then 8, then 2, which is snapped to 0.
                    dragOffset = Math.abs(dragOffset) <= step ? 0 : dragOffset;

                    if (horizontalOffset == 0 && dragOffset == 0) {
                        // Stops the timer and its thread, then clears offsets and returns the state
                        // to NONE.
                        DragAnimationTimer.this.cancel();
                        resetState();
                    }
                }
            };
        }

        public void start() {
            // Ticks start immediately and repeat every millisecond until the task cancels the
            // timer.
            this.schedule(task, 0, 1);
        }

        private int getAnimationSpeed() {
            int value = getResources().getDimensionPixelSize(R.dimen.viewer_animation_speed);
            // The resource size is clamped to at most maxStep.
            return value > maxStep ? maxStep : value;
        }
    }

    class DragHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Applies each tick's changed offsets to the layout and the background alpha on the
            // handler's thread.
            requestLayout();
            contentLayer.setAlpha(getBackgroundAlpha());
        }
    }

    public static class DragStateEvent extends PlugBase {
        /**
         * The state just entered, delivered through EventBus by setCurrentState.
         */
        public final DragState state;

        DragStateEvent(DragState state) {
            this.state = state;
        }
    }
}
