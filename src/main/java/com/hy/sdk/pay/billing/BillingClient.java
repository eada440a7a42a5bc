/*
 * Each call goes through the one PlayBillingService bound in the constructor. purchase answers its
 * listener on the calling thread, and the result code tells success from failure. queryInventory
 * and consume throw a BillingException that carries the service's response code. The async
 * variants wrap the work in a task object that gets this client and the main-looper handler.
 * startAsync runs that task on a new thread and raises asyncInProgress, and finishAsyncOperation
 * clears it.
 */
package com.hy.sdk.pay.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.hy.mid.MidLog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Hub of the Play in-app billing (API 3) helpers: buy, query the owned purchases, consume. A
 * purchase counts only when SignatureVerifier accepts its signature with the app's public key.
 */
public class BillingClient {
	static final String ITEM_TYPE_INAPP = "inapp";
	static final int API_VERSION = 3;
	/**
	 * Negative, so it lies outside the index range of DESCRIPTIONS; getResponseDescription tests
	 * for it before the range check.
	 */
	static final int VERIFICATION_FAILED = -1003;
	/**
	 * Indexed by the Play response code, so the order must follow the codes: code 0 gives "OK" and
	 * code 7 gives "Item Already Owned".
	 */
	private static final String[] DESCRIPTIONS = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
			"Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};

	private final Context context;
	private final String publicKey;
	private final PlayBillingService service;
	/**
	 * Bound to the main looper and handed to each async task that this client starts.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	boolean disposed;
	/**
	 * Read and written only inside the two synchronized methods, so both use this object's
	 * monitor.
	 */
	private boolean asyncInProgress;

	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	public interface ConsumeFinishedListener {
		void onAllConsumesFinished(List<Purchase> purchases, List<BillingResult> results);
	}

	public interface QueryInventoryListener {
		void onQueryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public BillingClient(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
		// The service is bound once, here, and every later call uses this instance.
		service = PlayBillingService.bind(context);
	}

	/**
	 * Checks the verification code first, then looks up 0 to 8 in the table; any other code, such
	 * as 12, gives "12:Unknown".
	 */
	public static String getResponseDescription(Integer code) {
		if (code == VERIFICATION_FAILED) return "Purchase signature verification failed";
		if (code >= 0 && code < DESCRIPTIONS.length) return DESCRIPTIONS[code];
		return code + ":Unknown";
	}

	public void dispose() {
		// Only raises the flag; this method releases nothing.
		disposed = true;
	}

	/** Buys one product; the listener gets the checked purchase, or why there is none. */
	public void purchase(String sku, String developerPayload, PurchaseFinishedListener listener) {
		Intent data = service.purchase(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
		// A reply with no RESPONSE_CODE extra defaults to 6, which the table reads as "Error", so
		// it counts as a failure.
		int code = data.getIntExtra("RESPONSE_CODE", 6);
		if (code != 0) {
			listener.onPurchaseFinished(new BillingResult(code, "Purchase of " + sku + " not done"), null);
			return;
		}
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase;
		try {
			// The JSON is parsed before the signature is checked, so malformed data is reported as
			// error 6 and not as a verification failure.
			purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
		} catch (JSONException e) {
			listener.onPurchaseFinished(new BillingResult(6, "Bad purchase data"), null);
			return;
		}
		if (!SignatureVerifier.verifySignature(publicKey, json, signature)) {
			// The parsed purchase still goes to the listener with the -1003 result, so a listener
			// must check the code before it grants anything.
			listener.onPurchaseFinished(new BillingResult(VERIFICATION_FAILED, "Signature check failed for sku " + sku), purchase);
			return;
		}
		listener.onPurchaseFinished(new BillingResult(0, "Purchase of " + sku + " done"), purchase);
	}

	/** The owned, not yet consumed purchases whose signature checks; sku details are not asked for. */
	public Inventory queryInventory(boolean withDetails, List skuList) throws BillingException {
		// The last argument is the continuation token; null asks for the first page, and no
		// further page is requested here.
		Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
		// Bundle.getInt returns 0 when the key is missing, so a reply without a code is treated as
		// success.
		int code = owned.getInt("RESPONSE_CODE");
		if (code != 0) throw new BillingException(code, "Error refreshing inventory");
		// The data list and the signature list are parallel: entry i of one belongs to entry i of
		// the other.
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		Inventory inventory = new Inventory();
		for (int i = 0; i < data.size(); i++) {
			// A purchase with a bad signature is logged and skipped, and the query goes on.
			if (!SignatureVerifier.verifySignature(publicKey, data.get(i), signatures.get(i))) {
				MidLog.dumpR("purchase with a bad signature left: " + data.get(i));
				continue;
			}
			try {
				inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
			} catch (JSONException e) {
				// Unlike a bad signature, one unparsable entry aborts the whole query with error
				// 6.
				throw new BillingException(6, "Bad purchase data", e);
			}
		}
		return inventory;
	}

	public void consume(Purchase purchase) throws BillingException {
		// Only inapp items may be consumed; any other type fails with code 5, which the table
		// calls "Developer Error".
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
			throw new BillingException(5, "Items of type " + purchase.getItemType() + " can't be consumed");
		}
		// The purchase token read from the purchase JSON identifies the purchase to consume.
		int code = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
		if (code != 0) throw new BillingException(code, "Error consuming sku " + purchase.getSku());
	}

	public void queryInventoryAsync(QueryInventoryListener listener) {
		startAsync(new InventoryQueryTask(this, false, null, listener, handler));
	}

	public void consumeAsync(List<Purchase> purchases, ConsumeListener listener) {
		startAsync(new ConsumeTask(this, purchases, listener, handler, null));
	}

	private synchronized void startAsync(Runnable task) {
		// A second start while one is running is only logged, and both tasks then run at once.
		if (asyncInProgress) MidLog.dumpD("billing: an operation starts while another runs");
		asyncInProgress = true;
		// Each operation gets its own new thread.
		new Thread(task, "HY-billing").start();
	}

	synchronized void finishAsyncOperation() {
		asyncInProgress = false;
	}
}
