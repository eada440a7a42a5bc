/*
 * Derives every endpoint by appending a fixed path to the HY_SERVER setting. init must run before
 * any field is read; until then each field is null.
 */
package com.hy.mid;

import android.content.Context;

/** Server addresses of the HY and mid servers, built from the setting HY_SERVER (android.cfg or meta-data). */
public class MidConfig {
	public static String URL_SDK_ORDER;
	public static String URL_LOGIN;
	public static String URL_SEND_CODE;
	public static String URL_CHANGE_PASSWORD;
	public static String URL_THIRD_LOGIN;
	public static String URL_NOTICE;
	public static String URL_USER_CENTER;
	public static String URL_MID_TOKEN;

	static void init(Context context) {
		// The base is joined as-is: a base of h gives h/order, and a base ending in a slash gives
		// a double slash.
		String base = MidUtils.getConfig(context, "HY_SERVER");
		URL_SDK_ORDER = base + "/order";
		URL_LOGIN = base + "/login";
		URL_SEND_CODE = base + "/sendcode";
		URL_CHANGE_PASSWORD = base + "/changepass";
		URL_THIRD_LOGIN = base + "/thirdlogin";
		URL_NOTICE = base + "/notice";
		URL_USER_CENTER = base + "/center";
		URL_MID_TOKEN = base + "/mid/token";
	}
}
