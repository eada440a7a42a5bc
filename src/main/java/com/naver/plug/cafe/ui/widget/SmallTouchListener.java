/*
 * Touch listener that reports a small click to its SmallTouchView when a gesture ends within
 * touchSlop pixels of its start on both axes; it returns false so the view's normal touch handling
 * still runs.
 */
package com.naver.plug.cafe.ui.widget;

import android.view.MotionEvent;
import android.view.View;

final class SmallTouchListener implements View.OnTouchListener {

	private final SmallTouchView touchView;
	private SmallTouchListener(SmallTouchView touchView) {
		this.touchView = touchView;
	}

	public static View.OnTouchListener create(SmallTouchView touchView) {
		return new SmallTouchListener(touchView);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int action = motionEvent.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchView.downX = motionEvent.getX();
			touchView.downY = motionEvent.getY();
			break;
		case MotionEvent.ACTION_UP:
			// With the default slop of 30, a down at (100, 100) and an up at (125, 90) clicks; an
			// up at (135, 100) does not.
			if (Math.abs(motionEvent.getX() - touchView.downX) < SmallTouchView.touchSlop && Math.abs(motionEvent.getY() - touchView.downY) < SmallTouchView.touchSlop
					&& touchView.clickListener != null) {
				touchView.clickListener.onSmallClick();
			}
			break;
		}

		return false;
	}

}
