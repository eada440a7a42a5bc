// Stand-in for the floating-action-menu library's item button (com.github.clans.fab), with only the
// members the plug SDK calls: a round button with its label as its word, and a "new" mark.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Marks the item as new: a star after its label. */
    public void setShowNewIcon(boolean show) {
        CharSequence text = getText().toString().replace(" *", "");
        setText(show ? text + " *" : text);
    }
}
