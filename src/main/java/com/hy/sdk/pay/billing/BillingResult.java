/*
 * Pairs a billing response code with a readable message built from BillingClient's description of
 * that code; only code 0 counts as success.
 */
package com.hy.sdk.pay.billing;

public class BillingResult {
	int responseCode;
	String message;
	
	public BillingResult(int response, String message) {
		responseCode = response;
		// A null or blank message falls back to the description alone. Otherwise, for example,
		// "Done" with code 0 becomes "Done (response: <description of 0>)".
		if ((message != null) && (message.trim().length() != 0)) {
			this.message = (message + " (response: " + BillingClient.getResponseDescription(Integer.valueOf(response)) + ")");
		} else {
			this.message = BillingClient.getResponseDescription(Integer.valueOf(response));
		}
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isSuccess() {
		return responseCode == 0;
	}
	
	public String toString() {
		return getMessage();
	}
	
}
