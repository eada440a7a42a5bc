/*
 * Per-frame update listener for the expand animation. On each frame it widens a layout from a
 * start width to an end width by the animation's elapsed fraction and fades the timer and copy
 * texts in. The icon is held fully opaque throughout.
 */
package com.naver.plug.ui.dialog;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

final class ExpandWidthListener implements ValueAnimator.AnimatorUpdateListener {

    private final View layout;
    private final int startWidth;
    private final int endWidth;
    private final TextView timerText;
    private final TextView copyText;
    private final View iconView;

    private ExpandWidthListener(View layout, int startWidth, int endWidth, TextView timerText, TextView copyText, View iconView) {
        this.layout = layout;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.timerText = timerText;
        this.copyText = copyText;
        this.iconView = iconView;
    }

    public static ValueAnimator.AnimatorUpdateListener createListener(View layout,
                                                                      int startWidth,
                                                                      int endWidth,
                                                                      TextView timerText,
                                                                      TextView copyText,
                                                                      View iconView) {
        return new ExpandWidthListener(layout,
                startWidth,
                endWidth,
                timerText,
                copyText,
                iconView);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float percent = animation.getAnimatedFraction();
        // Width grows linearly and is truncated to int. From 144 to 400 px at fraction 0.25 it is
        // 144 + (int)(256 * 0.25) = 208. The layout must be re-requested for the new width to
        // apply.
        layout.getLayoutParams().width = startWidth + (int) ((endWidth - startWidth) * percent);
        layout.requestLayout();
        // Text alpha runs from 0.0001 at the start to 0.9991 at the end, never exactly 0 or 1.
        timerText.setAlpha((0.999f * percent + 0.0001f));
        copyText.setAlpha((0.999f * percent + 0.0001f));
        // Set on every frame, so the icon stays opaque whatever alpha it had before.
        iconView.setAlpha(1f);
    }
}
