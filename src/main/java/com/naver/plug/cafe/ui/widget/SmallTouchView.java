/*
 * Abstract linear layout whose short taps are reported as small clicks: each constructor wires the
 * view to a no-op click listener and a SmallTouchListener, which stores the down point in downX
 * and downY and calls clickListener on release.
 */
package com.naver.plug.cafe.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class SmallTouchView extends LinearLayout {
    /**
     * Static, so one value is shared by every instance.
     */
    static int touchSlop = 30;
    float downX;
    float downY;
    SmallClickListener clickListener;

    public SmallTouchView(Context context) {
        super(context);
        setOnHomeBannerTouchEvent(this);
    }

    public SmallTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHomeBannerTouchEvent(this);
    }

    public SmallTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnHomeBannerTouchEvent(this);
    }

    /**
     * A view passed here feeds this instance's down point and listener; the no-op click listener
     * makes it clickable, so it keeps receiving the gesture up to the release.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setOnHomeBannerTouchEvent(View bannerArea) {
        //  BANNERAREA OnClickListener 설정
        bannerArea.setOnClickListener(NoOpClickListener.getInstance());

        //  BANNERAREA onTouchListener 설정
        bannerArea.setOnTouchListener(SmallTouchListener.create(this));
    }

    public void setSmallClickListener(SmallClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface SmallClickListener {
        void onSmallClick();
    }
}
