package com.naver.plug.cafe.ui.viewer.image.scale;

/** Told the scale of a zoomable picture; 1 is not zoomed. */
public interface OnScaleChangeListener {
    void onScaleChanged(float scale);
}
