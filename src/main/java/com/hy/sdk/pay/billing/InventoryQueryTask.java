/*
 * Runs an inventory query, with or without details for the given SKUs, and posts the outcome to
 * the handler's thread. The result starts as success and is replaced by the exception's result if
 * the query throws; in that case the inventory stays null. The async operation is finished before
 * notifying. Nothing is posted once the client is disposed or when no listener is set.
 */
package com.hy.sdk.pay.billing;

import android.os.Handler;

import java.util.List;

class InventoryQueryTask implements Runnable 
{
	final BillingClient billing;
	final boolean withDetails;
	final List skuList;
	final BillingClient.QueryInventoryListener listener;
	final Handler handler;

	InventoryQueryTask(BillingClient billing, boolean withDetails, List skuList, BillingClient.QueryInventoryListener listener, Handler handler) 
	{
		this.billing = billing;
		this.withDetails = withDetails;
		this.skuList = skuList;
		this.listener = listener;
		this.handler = handler;
	}
	
	public void run() 
	{
		BillingResult result = new BillingResult(0, "Inventory refresh successful.");
		Inventory inventory = null;
		try 
		{
			inventory = billing.queryInventory(withDetails, skuList);
		}
		catch (BillingException ex) 
		{
			result = ex.getResult();
		}

		billing.finishAsyncOperation();

		if (!billing.disposed && listener != null) handler.post(new InventoryResultNotifier(this, result, inventory));	
	}
	
}
