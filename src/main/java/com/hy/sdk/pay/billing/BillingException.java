/*
 * Checked exception that carries a BillingResult, so a billing call can fail with both a response
 * code and a readable message. The exception's own message is the result's message.
 */
package com.hy.sdk.pay.billing;

public class BillingException extends Exception 
{
	BillingResult result;
	
	public BillingException(BillingResult result) 
	{
		this(result, null);
	}
	public BillingException(int response, String message) 
	{
		this(new BillingResult(response, message));
	}
	public BillingException(BillingResult result, Exception cause) 
	{
		// result must not be null: its message is read before the field is set, whichever
		// constructor is used.
		super(result.getMessage(), cause);
		this.result = result;
	}
	public BillingException(int response, String message, Exception cause) 
	{
		this(new BillingResult(response, message), cause);
	}
	
	public BillingResult getResult() 
	{ 
		return result; 
	}
	
}
