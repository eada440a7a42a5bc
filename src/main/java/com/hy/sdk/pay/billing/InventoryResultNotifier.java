/*
 * Runnable posted to the handler that gives a query's result and inventory to the task's listener;
 * the inventory is null when the query failed.
 */
package com.hy.sdk.pay.billing;

class InventoryResultNotifier implements Runnable 
{	
	final InventoryQueryTask parent;
	final BillingResult result;
	final Inventory inventory;

	InventoryResultNotifier(InventoryQueryTask parent, BillingResult result, Inventory inventory) 
	{
		this.parent = parent;
		this.result = result;
		this.inventory = inventory;
	}
	
	public void run() 
	{ 
		parent.listener.onQueryFinished(result, inventory); 
	}
}
