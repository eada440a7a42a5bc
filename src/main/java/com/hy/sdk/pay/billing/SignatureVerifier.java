/*
 * Checks an RSA signature over billing data, using a Base64-encoded X.509 public key and
 * SHA1withRSA. An empty key or signature, null data, or any exception while decoding or verifying
 * gives false instead of throwing.
 */
package com.hy.sdk.pay.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier
{
	public static boolean verifySignature(String billingKey, String signedData, String signature)
	{
		if (TextUtils.isEmpty(billingKey) || signedData == null || TextUtils.isEmpty(signature))
		{
			return false;
		}
		
		try
		{
			byte[] keyBytes = Base64.decode(billingKey, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			// getBytes uses the platform default charset, so the bytes verified here must match
			// the bytes that were signed.
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			return false;
		}
	} 
}
