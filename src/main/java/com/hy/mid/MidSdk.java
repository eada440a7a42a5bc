package com.hy.mid;

import android.app.Activity;

import com.hy.sdk.Channel;

/** Entry of the mid SDK: reads the settings and creates the channel, which reports opt 1 when ready. */
public class MidSdk {
	public static IMidSdk init(Activity activity, MidListener listener) {
		MidConfig.init(activity);
		MidCache.init(activity);
		return new Channel(activity, listener);
	}
}
