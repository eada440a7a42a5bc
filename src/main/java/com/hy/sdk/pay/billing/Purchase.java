/*
 * Parses the Play purchase JSON once, at construction. It keeps the raw string and the signature
 * unchanged so they can be verified later, and it pulls out only productId and purchaseToken.
 * Malformed JSON throws JSONException, so no object is made.
 */
package com.hy.sdk.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** One Play purchase: its JSON as Play signed it, and that signature. */
public class Purchase {
	String itemType;
	String sku;
	String token;
	String originalJson;
	String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString returns an empty string for a missing key, so sku and token are never null.
		sku = o.optString("productId");
		token = o.optString("purchaseToken");
	}

	public String getSku() { return sku; }

	public String getItemType() { return itemType; }

	public String getToken() { return token; }

	@Override
	public String toString() {
		return "Purchase(type:" + itemType + "):" + originalJson;
	}
}
