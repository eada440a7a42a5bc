package com.hy.mid;

import android.util.Log;

/** Logging of the mid SDK: dumpD for debug lines, dumpR for the lines a release build keeps too. */
public class MidLog {
	private static final String TAG = "HYSdk";

	public static void dumpD(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void dumpR(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
