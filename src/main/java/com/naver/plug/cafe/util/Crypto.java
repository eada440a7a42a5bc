/*
 * Encrypts a refresh token with RSA and PKCS#1 v1.5 padding under the public key held
 * Base64-encoded in the SDK settings, and returns the ciphertext as single-line Base64.
 */
package com.naver.plug.cafe.util;

import android.util.Base64;

import com.naver.glink.android.sdk.GlinkSdkHolder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Encryption of what the SDK keeps or sends: the refresh token, with the lounge server's RSA public key (setting MootRsaPublicKey). */
public class Crypto {
    public static String encryptByRSAForRefreshToken(String refreshToken) {
        try {
            // The setting must hold an X.509 SubjectPublicKeyInfo in Base64; a malformed key fails
            // here.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(GlinkSdkHolder.getSettings().mootRsaPublicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding caps the plaintext at the key size minus 11 bytes, e.g. 256 - 11 =
            // 245 UTF-8 bytes for a 2048-bit key; a longer token throws.
            return Base64.encodeToString(cipher.doFinal(refreshToken.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            // Crypto and runtime failures both surface as one unchecked IllegalStateException, so
            // callers get no fallback string.
            throw new IllegalStateException("refresh token not encrypted", e);
        }
    }
}
