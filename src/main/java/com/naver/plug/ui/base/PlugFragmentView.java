package com.naver.plug.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen part inside the plug screen, run by PlugFragmentManager: created, its view made and
 * resumed when added; shown and hidden with its tab; paused when removed. Without an own
 * createView it shows the layout it was made with.
 */
public class PlugFragmentView extends FrameLayout {
    private final int layoutId;
    private Bundle arguments;

    public PlugFragmentView(Context context) {
        this(context, 0);
    }

    public PlugFragmentView(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected View createView(LayoutInflater inflater) {
        return layoutId == 0 ? null : inflater.inflate(layoutId, this, false);
    }

    protected void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Loads the content again. */
    public void refresh() {
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    /** Its tab inside a screen (the profile's lists) was chosen. */
    public void onSelected() {
    }

    /** Called by PlugFragmentManager when the fragment is added. */
    public final void performCreate() {
        onCreate(null);
        View view = createView(LayoutInflater.from(getContext()));
        if (view != null) {
            addView(view);
        }
        onViewCreated(view, null);
        onResume();
    }
}
