/*
 * Single shared click listener that consumes clicks and does nothing, so callers can reuse one
 * instance.
 */
package com.naver.plug.cafe.ui.widget;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	private static final NoOpClickListener INSTANCE = new NoOpClickListener();

	private NoOpClickListener() {
	}

	public static View.OnClickListener getInstance() {
		return INSTANCE;
	}

	@Override
	public void onClick(View v) {
		// clicks are consumed without any action
	}
}
