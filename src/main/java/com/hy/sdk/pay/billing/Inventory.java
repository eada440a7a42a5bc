/*
 * Holds SKU details keyed by product id and purchases keyed by SKU, filled through the
 * package-private add methods. Adding a second entry with the same key replaces the first.
 */
package com.hy.sdk.pay.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map<String, SkuDetails> skuDetailsMap = new HashMap();
	Map<String, Purchase> purchaseMap = new HashMap();
	
	Inventory() {}
	
	public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }
	
	public List<String> getPurchasedSkus() {
		// Returns a new list, so changing it leaves the map untouched.
		return new ArrayList(purchaseMap.keySet());
	}
	
	/**
	 * Collects the SKUs of stored purchases whose item type equals itemType; the order follows the
	 * HashMap and is not fixed.
	 */
	List<String> getSkusByType(String itemType) {
		List result = new ArrayList();
		for (Purchase purchase : purchaseMap.values()) {
			if (purchase.getItemType().equals(itemType)) {
				result.add(purchase.getSku());
			}
		}
		return result;
	}
	
	void addSkuDetails(SkuDetails details) {
		skuDetailsMap.put(details.getProductId(), details);
	}
	
	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}
}
