/*
 * A ProgressBar set indeterminate in both constructors, so it spins without a progress value
 * whether it is built in code or inflated from a layout.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The plug SDK's spinning progress indicator. */
public class PlugProgressbar extends ProgressBar {
    public PlugProgressbar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public PlugProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
