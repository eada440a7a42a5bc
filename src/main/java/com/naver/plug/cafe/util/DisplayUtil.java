/*
 * Converts dp to pixels by the system display density. The other helpers edit a view's current
 * layout params in place and then set them again so the view lays itself out anew.
 */
package com.naver.plug.cafe.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

/** dp conversion and layout-parameter helpers. */
public class DisplayUtil {
    public static int dpToPx(float dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives
        // 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Adds RelativeLayout rules (verbs such as ALIGN_PARENT_TOP) to a view inside a RelativeLayout. */
    public static void addRules(View view, List<Integer> rules) {
        // The cast is unchecked, so the view must already carry RelativeLayout params or this
        // throws ClassCastException; null params throw NullPointerException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        for (Integer rule : rules) {
            lp.addRule(rule);
        }
        view.setLayoutParams(lp);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The view's params must be MarginLayoutParams or a subclass, which is the case inside
        // most ViewGroups.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        view.setLayoutParams(lp);
    }

    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Width and height accept pixels or the MATCH_PARENT and WRAP_CONTENT constants.
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
