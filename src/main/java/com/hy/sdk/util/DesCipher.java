/*
 * Encrypts and decrypts bytes and strings with DES, using a key taken from a password, and writes
 * ciphertext strings as lowercase hex. The constructor builds one cipher for each direction from
 * the same key. If that setup fails, the exception is swallowed and both ciphers stay null. The
 * byte methods then return null, because the resulting exception is caught too, so callers check
 * for null rather than catch.
 */
package com.hy.sdk.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher 
{
	protected static String defaultPassword = "YOUR_DES_KEY";
	private static final char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	
	public String bytesToHex(byte[] bytes) 
	{
		if (bytes == null)
		{
			return null;
		}
		else 
		{
			int len = bytes.length;
			// Two hex characters per byte, so the capacity is twice the length.
			StringBuilder buffer = new StringBuilder(len << 1);
			for (int i=0; i<len; ++i) 
			{
				byte value = bytes[i];
				// Masking after the shift drops the sign bits: byte -1 shifted right by 4 is -1,
				// and & 0x0F gives 15, which is 'f'.
				buffer.append(hexDigits[(value>>4)&0x0F]);
				buffer.append(hexDigits[value&0x0F]);
			}
			return buffer.toString();
		}
	}
	
	public byte[] hexToBytes(String hex) 
	{
		if (hex == null)
		{
			return null;
		}
		else 
		{
			int len = hex.length();
			// Expects an even-length string; with an odd length the second charAt runs past the
			// end and throws.
			byte[] buffer = new byte[len >>1];
			for(int i=0,j=0; i<len; ++j) 
			{
				char high = hex.charAt(i);
				++i;
				char low =hex.charAt(i);
				++i;
				String pair = new String(new char[] {high, low});
				// parseInt gives 0..255, and the cast wraps the upper half: "ff" is 255, stored as
				// -1.
				byte value = (byte)Integer.parseInt(pair, 16);
				buffer[j] = value;
			}
			return buffer;
		}
	}
	
	public DesCipher()
	{
		this(defaultPassword);
	}
	
	public DesCipher(String password)
	{
		if (password == null)
		{
			// A null password falls back to the default.
			password = defaultPassword;
		}
		
		try
		{
			Key key = buildKey(password.getBytes());
			// "DES" alone leaves the mode and padding to the provider's defaults, so both sides
			// must use the same provider settings.
			encryptCipher = Cipher.getInstance("DES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			decryptCipher = Cipher.getInstance("DES");
			decryptCipher.init(Cipher.DECRYPT_MODE, key);
		}
		catch (Exception e)
		{

		}
	}
	
	public byte[] encryptBytes(byte[] source)
	{
		byte[] result = null;
		
		try 
		{
			result = encryptCipher.doFinal(source);
		}
		catch (Exception e)
		{
		
		}
		
		return result;
	}
	
	public String encryptString(String source)
	{
		// Encrypts the default-charset bytes and hex-encodes them; if encryption fails, bytesToHex
		// receives null and returns null.
		return source == null ? null : bytesToHex(encryptBytes(source.getBytes()));
	}
	
	public byte[] decryptBytes(byte[] source)
	{
		byte[] result = null;
		
		try
		{
			result = decryptCipher.doFinal(source);
		}
		catch (Exception e)
		{
		
		}
		
		return result;
	}
	
	public String decryptString(String source)
	{
		String result = null;
		// Hex-decodes, decrypts, then builds the text with the default charset; null at either
		// step makes the result null.
		byte[] data = hexToBytes(source);
		
		if (data != null)
		{
			data = decryptBytes(data);
			if (data != null)
			{
				result = new String(data);
			}
		}
		
		return result;
	}
	
	// DES keys are 8 bytes: the password is truncated or zero-padded to fit
	private Key buildKey(byte[] input)
	{
		// For example, a 3-byte password leaves key bytes 3 to 7 at zero, and a 12-byte password
		// uses only its first 8 bytes.
		byte[] keyData = new byte[8];
		for (int i = 0; i < input.length && i < keyData.length; ++i)
		{
			keyData[i] = input[i];
		}
		
		return new SecretKeySpec(keyData, "DES");
	}
		
}
