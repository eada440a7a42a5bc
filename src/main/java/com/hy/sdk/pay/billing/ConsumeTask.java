/*
 * Consumes each purchase in turn on whatever thread runs the task, and collects one BillingResult
 * per purchase in the same order. A failed consume stores the exception's result, and the loop
 * goes on to the next purchase. When all are done, the task finishes the client's async operation
 * and then, unless the client is disposed, posts notifiers so the listeners run on the handler's
 * thread.
 */
package com.hy.sdk.pay.billing;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class ConsumeTask implements Runnable 
{
	final BillingClient billing;
	final List purchases;
	final BillingClient.ConsumeListener listener;
	final Handler handler;
	final BillingClient.ConsumeFinishedListener allListener;

	ConsumeTask(BillingClient billing, List purchases, BillingClient.ConsumeListener listener, Handler handler, BillingClient.ConsumeFinishedListener allListener) 
	{
		this.billing = billing;
		this.purchases = purchases;
		this.listener = listener;
		this.handler = handler;
		this.allListener = allListener;
	}
	
	public void run() 
	{
		List results = new ArrayList();

		for (Purchase purchase : (List<Purchase>) purchases)
		{
			try 
			{
				billing.consume(purchase);
				results.add(new BillingResult(0, "Successful consume of sku " + purchase.getSku()));
			}
			catch (BillingException ex) 
			{
				results.add(ex.getResult());
			}
		}

		// Runs whether or not any consume failed, and before any listener is posted.
		billing.finishAsyncOperation();

		if (!billing.disposed && listener != null) handler.post(new ConsumeResultNotifier(this, results));

		// Both notifiers share the same results list, and a null listener is simply skipped.
		if (!billing.disposed && allListener != null) handler.post(new ConsumeFinishedNotifier(this, results));
	}
	
}
