/*
 * Runnable posted to a ConsumeTask's handler that reports only the first purchase and the first
 * result to the single-purchase listener, so both lists must be non-empty.
 */
package com.hy.sdk.pay.billing;

import java.util.List;

class ConsumeResultNotifier implements Runnable 
{
	final ConsumeTask parent;
	final List results;

	ConsumeResultNotifier(ConsumeTask parent, List results) 
	{
		this.parent = parent;
		this.results = results;
	}
	
	public void run() 
	{
		parent.listener.onConsumeFinished((Purchase)parent.purchases.get(0), (BillingResult)results.get(0));
	}
	
}
