/*
 * pay() stores the order and listener in static fields and starts this activity, and onCreate
 * reads them to buy. A second pay before onCreate overwrites the pending order. init replaces the
 * shared billing client and consumes purchases still owned. A purchase runs buy, then consume,
 * then end, which reports the result and closes the activity.
 */
package com.hy.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hy.mid.IMidSdk;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.sdk.pay.billing.BillingClient;
import com.hy.sdk.pay.billing.BillingResult;
import com.hy.sdk.pay.billing.Inventory;
import com.hy.sdk.pay.billing.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play purchase of one HY order: buy the product (payload: the HY order id), check the
 * purchase's signature, consume it, then opt 9 (paid) or opt 10 (not paid).
 */
public class GooglePayActivity extends Activity {
	public static BillingClient billingClient;
	private static IMidSdk.PayParams payParams;
	private static MidListener payListener;

	/** Connects to billing (setting HY_GPKEY: the app's Play public key) and consumes purchases left over. */
	public static void init(Context context) {
		// The previous client is disposed before a new one replaces it.
		if (billingClient != null) billingClient.dispose();
		billingClient = new BillingClient(context.getApplicationContext(), MidUtils.getConfig(context, "HY_GPKEY"));
		billingClient.queryInventoryAsync(new BillingClient.QueryInventoryListener() {
			@Override
			public void onQueryFinished(BillingResult result, Inventory inventory) {
				if (!result.isSuccess() || billingClient == null) return;
				List<Purchase> purchases = new ArrayList<Purchase>();
				// Each owned SKU contributes its purchase, and all of them are consumed in one
				// call.
				for (String sku : inventory.getPurchasedSkus()) purchases.add(inventory.getPurchase(sku));
				if (!purchases.isEmpty()) billingClient.consumeAsync(purchases, new PayConsumeListener());
			}
		});
	}

	public static void pay(Context context, IMidSdk.PayParams params, MidListener listener) {
		payParams = params;
		payListener = listener;
		context.startActivity(new Intent(context, GooglePayActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If nothing called init before the activity started, billing is connected here, using the
		// application context.
		if (billingClient == null) init(this);
		// The listener is captured now, so a later pay() that replaces payListener cannot redirect
		// this purchase's result.
		final MidListener listener = payListener;
		MidLog.dumpD("pay: " + payParams);
		// The HY order id is passed as the purchase payload.
		billingClient.purchase(payParams.productId, payParams.orderId, new BillingClient.PurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(BillingResult result, Purchase purchase) {
				MidLog.dumpD("purchase: " + result);
				if (!result.isSuccess()) {
					// A failed purchase reports opt 10 without consuming anything.
					end(listener, 10);
					return;
				}
				billingClient.consumeAsync(Collections.singletonList(purchase), new BillingClient.ConsumeListener() {
					@Override
					public void onConsumeFinished(Purchase p, BillingResult consumed) {
						MidLog.dumpD("consume: " + consumed);
						// Only a successful consume reports opt 9; a failed consume reports 10.
						end(listener, consumed.isSuccess() ? 9 : 10);
					}
				});
			}
		});
	}

	private void end(MidListener listener, int opt) {
		listener.onCallback(new MidResult(opt));
		// The activity finishes after the callback, so the listener runs while it is still alive.
		finish();
	}
}
