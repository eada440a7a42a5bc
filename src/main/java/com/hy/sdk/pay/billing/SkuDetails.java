/*
 * Parses one SKU details JSON string into its product id, type, price, title and description, and
 * keeps the raw JSON for toString. optString turns any missing field into an empty string, not
 * null.
 */
package com.hy.sdk.pay.billing;

import org.json.JSONObject;

public class SkuDetails {
	String itemType;
	String type;
	String price;
	String title;
	String description;
	String json;
	String productId;
	
	public SkuDetails(String itemType, String jsonSkuDetails) {
		try {
			this.itemType = itemType;
			json = jsonSkuDetails;
			JSONObject o = new JSONObject(json);
			productId = o.optString("productId");
			type = o.optString("type");
			price = o.optString("price");
			title = o.optString("title");
			description = o.optString("description");
		} catch (Throwable thrown) {
			// The constructor declares no checked exceptions, yet a malformed JSON string still
			// reaches the caller as the original exception.
			throw sneakyThrow(thrown);
		}
	}
	
	public String getProductId() { return productId; }
	
	public String toString() {
		return "SkuDetails:" + json;
	}
	
	// Rethrows a checked exception (e.g. a JSON parse error) without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
