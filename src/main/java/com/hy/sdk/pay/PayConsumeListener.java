/*
 * Receives the result of consuming a purchase and logs its message. It returns early, without
 * logging the result, when the shared billing client on GooglePayActivity is null or no result was
 * passed.
 */
package com.hy.sdk.pay;

import com.hy.mid.MidLog;
import com.hy.sdk.pay.billing.BillingClient;
import com.hy.sdk.pay.billing.BillingResult;
import com.hy.sdk.pay.billing.Purchase;

final class PayConsumeListener implements BillingClient.ConsumeListener {
	
	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
		MidLog.dumpD("mGPConsumeListener");
		
		if (GooglePayActivity.billingClient == null) return;
		if (result == null) return;

		MidLog.dumpD("result: " + result.getMessage());

		if (result.isSuccess()) {
		}
		
		return;
	}
	
}
