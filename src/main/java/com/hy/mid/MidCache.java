package com.hy.mid;

import android.content.Context;

/** The app's HY credentials (settings HY_APPID, HY_APPKEY) and the SDK version. */
public class MidCache {
	public static final String HY_VERSION = "1";
	public static String HY_APPID;
	public static String HY_APPKEY;

	static void init(Context context) {
		HY_APPID = MidUtils.getConfig(context, "HY_APPID");
		HY_APPKEY = MidUtils.getConfig(context, "HY_APPKEY");
	}
}
