// Stand-in for SkuDetails of the old in-app billing helper (see IabHelper here): a product's store
// price. The stand-in helper never makes one.
package com.renvinia.android.iaputils;

public class SkuDetails {
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String price, long priceAmountMicros, String priceCurrencyCode) {
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
