/*
 * Animates a view from one rectangle to another, moving its x and y while resizing it through its
 * layout params, and then hides it. Start bounds can be read from a Bundle filled under the KEY_
 * constants. When the animation ends, an AnimationEndEvent is posted through EventBus and the view
 * is set to GONE.
 */
package com.naver.plug.cafe.ui.widget.dragviewer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.model.PlugBase;

@SuppressWarnings("unused")
public class DragViewAnimator {

	public static String KEY_IMG = "start_img";
	public static String KEY_LEFT = "start_left";
	public static String KEY_TOP = "start_top";
	public static String KEY_RIGHT = "start_right";
	public static String KEY_BOTTOM = "start_bottom";

	static TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
	private static int duration = 370;

	public static class AnimationEndEvent extends PlugBase {
		public final float value;

		AnimationEndEvent(float v) {
			value = v;
		}
	}

	public static void animateFromBundle(Bundle extra, final View v, Rect newBounds) {
		if (extra != null) {
			// A missing key reads as 0, so a bundle without bounds starts from an empty rect at
			// the origin; a null bundle starts nothing.
			Rect start = new Rect(
					extra.getInt(KEY_LEFT, 0),
					extra.getInt(KEY_TOP, 0),
					extra.getInt(KEY_RIGHT, 0),
					extra.getInt(KEY_BOTTOM, 0)
			);

			animateBetweenRects(v, start, newBounds);
		}
	}

	public static void animateBetweenRects(final View view, final Rect from, final Rect to) {
		view.setPivotX(0);
		view.setPivotY(0);

		AnimatorSet animatorSet = new AnimatorSet();
		// x and y go straight from the start rect's left and top to the target's; size has no
		// animator of its own and follows x below.
		ObjectAnimator x = ObjectAnimator.ofFloat(view, "x", from.left, to.left);
		ObjectAnimator y = ObjectAnimator.ofFloat(view, "y", from.top, to.top);

		x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				// Size follows the x animator's eased fraction: from a width of 100 to 300, a
				// fraction of 0.5 gives 200. Width and height change through the layout params, so
				// each frame requests a layout.
				float value = animation.getAnimatedFraction();
				float widthDifference = to.width() - from.width();
				float heightDifference = to.height() - from.height();
				view.getLayoutParams().width = (int) (from.width() + (widthDifference * value));
				view.getLayoutParams().height = (int) (from.height() + (heightDifference * value));
				view.requestLayout();
			}
		});

		animatorSet.play(x).with(y);
		animatorSet.setInterpolator(interpolator);
		// Both animators share the 370 ms duration and the accelerate-decelerate curve.
		animatorSet.setDuration(duration);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The value 1f marks completion, and the view is then hidden.
				EventBus.post(new AnimationEndEvent(1f));
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		animatorSet.start();
	}

}
