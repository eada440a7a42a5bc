/*
 * Frame layout that slides a menu tab strip out of view when the user drags upward and back in
 * when they drag downward. dispatchTouchEvent first passes each event to the children, then
 * records the down point and feeds mostly vertical moves to handleScroll, which picks slide-in or
 * slide-out. The animation listeners keep the animating flag and set the final visibility, and the
 * strip itself is looked up by id after inflation. With nested scrolling on, hiding also waits
 * until the first visible list has scrolled past its first item.
 */
package com.naver.plug.cafe.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.R;

/**
 * 상단 탭이 사라지는 등의 애니메이션 로직을 갖고 있다.
 */
public class ScrollListenerLayout extends FrameLayout {

    /**
     * Set in onFinishInflate from the child with id menu_tab_layout; the visibility, menu and
     * touch methods dereference it, so they rely on that child being present.
     */
    private ViewGroup menuTabLayout;

    /**
     * Starts false, so no show or hide happens until setEnable(true) is called.
     */
    private boolean enabled;
    private boolean nestedScrollEnabled;

    private float touchStartY;
    private float touchStartX;
    private float lastTouchY;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * True while either slide runs; handleScroll ignores moves then, so a new slide is not started
     * on top of a running one.
     */
    private boolean animating;

    public ScrollListenerLayout(Context context) {
        super(context);
        initAnimations();
    }

    public ScrollListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public ScrollListenerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollListenerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimations();
    }

    private void initAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
        // Both slides are shortened to 50 ms, replacing whatever duration the animation resource
        // sets.
        slideInAnimation.setDuration(50);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not change visibility by itself, so the final state is set
                // when it ends.
                menuTabLayout.setVisibility(VISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
        slideOutAnimation.setDuration(50);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuTabLayout.setVisibility(INVISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        nestedScrollEnabled = false;
    }

    public boolean getEnable() {
        return enabled;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public boolean isMenuVisible() {
        return menuTabLayout.getVisibility() == VISIBLE;
    }

    public void hideMenu() {
        // Uses GONE, unlike the INVISIBLE left by slide-out; either way isMenuVisible reports
        // false and a downward drag can slide the menu back in.
        menuTabLayout.setVisibility(GONE);
    }

    public void addMenuView(View menu) {
        menuTabLayout.addView(menu);
    }

    public void removeMenuView(View menu) {
        menuTabLayout.removeView(menu);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        menuTabLayout = (ViewGroup) findViewById(R.id.menu_tab_layout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children get the event first and its result is returned unchanged; the menu logic only
        // observes the gesture.
        boolean handled = super.dispatchTouchEvent(event);
        // MenuTab이 지원하는 상황에서만 사용자 터치를 가로채서 애니메이션을 적용하도록 한다.
        if (menuTabLayout.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    touchStartX = event.getRawX();
                    lastTouchY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float triggerY = event.getRawY();
                    float triggerX = event.getRawX();

                    // Moves more horizontal than vertical since the down point are ignored and
                    // leave lastTouchY as it was: from a down at (100, 100), a move to (160, 130)
                    // is skipped.
                    if (Math.abs(triggerY - touchStartY) < Math.abs(triggerX - touchStartX)) {
                        break;
                    }

                    // change is the total vertical travel since touchStartY, negative while
                    // dragging upward.
                    handleScroll(event, triggerY, triggerY - touchStartY);
                    lastTouchY = triggerY;
                    break;
            }
        }
        return handled;
    }

    /**
     * Depth-first search that skips children which are not VISIBLE; a group's descendants are
     * searched before the group itself is tested, and null means no list was found.
     */
    private AbsListView findVisibleListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }

            if (child instanceof ViewGroup) {
                AbsListView view = findVisibleListView((ViewGroup) child);
                if (view != null) {
                    return view;
                }
            }

            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
        }
        return null;
    }

    /**
     * Showing compares one step: with a 100 px menu, lastTouchY 500 and triggerY 515, 500 < 505 so
     * a hidden menu slides in. Hiding compares total travel: a start at 600 and a move to 480
     * gives change -120 < -100, so a visible menu slides out.
     */
    private void handleScroll(MotionEvent event, float triggerY, float change) {
        if (animating || !enabled) {
            return;
        }

        // 사용자의 터치 방향에 따라 메뉴를 보이게하거나 없애도록 한다.
        if (lastTouchY < triggerY - menuTabLayout.getHeight() / 10d && menuTabLayout.getVisibility() != VISIBLE) {
            // 메뉴가 안 보인 상태에서 사용자가 충분히 아래로 터치 드래그를 한 경우 메뉴를 보이게 한다.
            menuTabLayout.startAnimation(slideInAnimation);
        } else if (change < -menuTabLayout.getHeight() && menuTabLayout.getVisibility() == VISIBLE) {
            // 메뉴를 보인 상황에서 사용자가 충분히 위쪽으로 터치 드래그를 한 경우 메뉴가 안보이게 한다.
            if (nestedScrollEnabled == false || isListScrolled()) {
                menuTabLayout.startAnimation(slideOutAnimation);
            }

            // The start point is reset after a qualifying upward drag even when the slide-out was
            // held back, so another full menu height of upward travel is needed before the next
            // try.
            touchStartY = event.getRawY();
        }
    }

    /**
     * When true, slide-out also requires isListScrolled to return true.
     */
    public void setNestedScrollEnable(boolean value) {
        nestedScrollEnabled = value;
    }

    // 현재 보이는 List가 있는경우 리스트의 처음이 아니면 true를 리턴한다.
    private boolean isListScrolled() {
        // With no visible list the result is false, so with nested scrolling on the menu then
        // stays shown.
        AbsListView listView = findVisibleListView(this);

        if (listView != null && listView.getFirstVisiblePosition() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
