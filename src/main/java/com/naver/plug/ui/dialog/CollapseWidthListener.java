/*
 * Per-frame update listener for the collapse animation. On each frame it narrows a layout from a
 * start width toward an end width in proportion to the animation's elapsed fraction. It also fades
 * the timer text, copy text and icon together. It keeps only the values given at creation, so each
 * instance belongs to one animation.
 */
package com.naver.plug.ui.dialog;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

final class CollapseWidthListener implements ValueAnimator.AnimatorUpdateListener {

        private final View layout;
        private final int startWidth;
        private final int endWidth;
        private final TextView timerText;
        private final TextView copyText;
        private final View iconView;

        private CollapseWidthListener(View layout, int startWidth, int endWidth, TextView timerText, TextView copyText, View iconView) {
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
            return new CollapseWidthListener(layout,
                    startWidth,
                    endWidth,
                    timerText,
                    copyText,
                    iconView);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float percent = animation.getAnimatedFraction();
            // Width shrinks linearly with the fraction, truncated to int. From 300 to 144 px at
            // fraction 0.5 it is 300 - (int)(156 * 0.5) = 222, and at fraction 1 it reaches
            // exactly the end width. requestLayout is needed because editing the params field
            // alone does not remeasure the view.
            layout.getLayoutParams().width = startWidth - (int) ((startWidth - endWidth) * percent);
            layout.requestLayout();
            // Alpha falls from 1 to 0.001 rather than to 0. At fraction 0.5 it is 0.5005. The same
            // value is applied to all three views.
            timerText.setAlpha(1f - (0.999f * percent));
            copyText.setAlpha(1f - (0.999f * percent));
            iconView.setAlpha(1f - (0.999f * percent));
        }
}
