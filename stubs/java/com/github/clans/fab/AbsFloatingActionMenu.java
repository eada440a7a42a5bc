// Stand-in for the floating-action-menu library's menu (com.github.clans.fab), with only the members
// the plug SDK calls: a row or column of item buttons beside a toggle button. The toggle opens a closed
// menu and closes an open one; the listener hears both.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class AbsFloatingActionMenu extends LinearLayout {
    /** Told when the menu opens (true) or closes (false). */
    public interface a {
        void a(boolean opened);
    }

    private final Button toggle;
    private a listener;
    private boolean opened;

    public AbsFloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggle = new Button(context);
        toggle.setText("Close");
        toggle.setOnClickListener(v -> {
            if (opened) close();
            else a(true);
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(toggle, 0);
    }

    public void setOnMenuToggleListener(a listener) {
        this.listener = listener;
    }

    /** Where item labels go; here each label is its button's own word. */
    public void setOpenLabel(int position) {
    }

    /** 0 up, 1 down (a column), 2 left, 3 right (a row); the toggle stays at the start point. */
    public void setOpenDirection(int direction) {
        setOrientation(direction < 2 ? VERTICAL : HORIZONTAL);
        removeView(toggle);
        addView(toggle, direction == 0 || direction == 2 ? getChildCount() : 0);
    }

    /** Opens the menu. */
    public void a(boolean animate) {
        if (opened) return;
        opened = true;
        if (listener != null) listener.a(true);
    }

    private void close() {
        opened = false;
        if (listener != null) listener.a(false);
    }
}
