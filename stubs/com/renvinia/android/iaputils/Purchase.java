// Stand-in for Purchase of the old in-app billing helper (see IabHelper here): a store purchase.
// The stand-in helper never makes one.
package com.renvinia.android.iaputils;

public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String orderId, String sku, String originalJson, String signature) {
        mOrderId = orderId;
        mSku = sku;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
