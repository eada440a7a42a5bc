// Stand-in for the Google Play in-app billing service (the Play Store's billing API, version 3).
// It holds no payment method: every purchase answers "user cancelled", so nothing is ever paid.
// Only a test's own call to markPaid makes the next purchase of one product succeed, signed with
// the key that test hands in. Bought purchases stay owned until consumed.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingService {
    private static final PlayBillingService sInstance = new PlayBillingService();
    private final Map<String, PrivateKey> mPaid = new HashMap<>();
    private final Map<String, String[]> mOwned = new HashMap<>(); // token -> data, signature
    private int mOrders;

    public static PlayBillingService bind(Context context) {
        return sInstance;
    }

    /** For tests only: the next purchase of sku is paid, its data signed with key. */
    public static void markPaid(String sku, PrivateKey key) {
        synchronized (sInstance) {
            sInstance.mPaid.put(sku, key);
        }
    }

    /** What the purchase screen hands back: RESPONSE_CODE, and on 0 the signed purchase. */
    public synchronized Intent purchase(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        System.out.println("PlayBilling purchase " + sku + " payload " + developerPayload);
        Intent result = new Intent();
        PrivateKey key = mPaid.remove(sku);
        if (key == null) {
            return result.putExtra("RESPONSE_CODE", 1);
        }
        try {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject().put("orderId", "GPA." + (++mOrders)).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes());
            String signature = Base64.getEncoder().encodeToString(signer.sign());
            mOwned.put(token, new String[] {data, signature});
            return result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        } catch (Exception e) {
            return result.putExtra("RESPONSE_CODE", 6);
        }
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] owned : mOwned.values()) {
            data.add(owned[0]);
            signatures.add(owned[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** 0 when the purchase was owned (now consumed), 8 when it is not. */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }
}
