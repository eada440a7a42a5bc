package com.hy.mid;

/** Callback of the mid SDK: every result (init, login, logout, pay, exit ...) comes as a MidResult. */
public interface MidListener {
	void onCallback(MidResult result);
}
