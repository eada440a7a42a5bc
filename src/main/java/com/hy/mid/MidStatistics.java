package com.hy.mid;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/** Login analytics: the account that logged in goes to AppsFlyer as af_login. */
public class MidStatistics {
	public static void loginEnd(Context context, String account) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("af_customer_user_id", account);
		AppsFlyerLib.getInstance().trackEvent(context, "af_login", values);
	}
}
