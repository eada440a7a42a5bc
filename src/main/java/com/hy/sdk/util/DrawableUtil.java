/*
 * Builds drawables in code: a filled rectangle with rounded corners, the same with a border whose
 * width is given in dp, and a state list that shows one drawable while pressed and another
 * otherwise. All of them are created new on each call.
 */
package com.hy.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.hy.mid.ContextUtil;

public class DrawableUtil {
	
	public static GradientDrawable createRoundedDrawable(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		
		return drawable;
	}

	public static GradientDrawable createStrokedDrawable(Context context, int color, int strokeColor, int strokeWidth, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		// Only the stroke width is converted from dp to pixels; the corner radius is used as
		// given, in pixels.
		drawable.setStroke(dipToPx(context, strokeWidth), strokeColor);
		
		return drawable;
	}
	
	private static int dipToPx(Context context, float dip) {
		return ContextUtil.dip2px(context, dip);
	}
	
	public static StateListDrawable createStateDrawable(Drawable pressedDrawable, Drawable normalDrawable) {
		StateListDrawable drawable = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first entry that
		// matches. The empty state set matches every state, so if it came first the pressed
		// drawable would never show.
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
		drawable.addState(new int[] { }, normalDrawable);
		
		return drawable;
	}
	
}
