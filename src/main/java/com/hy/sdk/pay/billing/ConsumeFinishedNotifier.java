/*
 * Runnable posted to a ConsumeTask's handler that hands every purchase, and the results in the
 * same order, to the task's all-consumes listener.
 */
package com.hy.sdk.pay.billing;

import java.util.List;

class ConsumeFinishedNotifier implements Runnable 
{
	final ConsumeTask parent;
	final List results;

	ConsumeFinishedNotifier(ConsumeTask parent, List results) 
	{
		this.parent = parent;
		this.results = results;
	}
	
	public void run() 
	{ 
		parent.allListener.onAllConsumesFinished(parent.purchases, results); 
	}
	
}
