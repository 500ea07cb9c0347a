// Stand-in for the old in-app billing helper (IabHelper of Google's in-app billing v3 sample
// code, copied into the app as com.renvinia.android.iaputils), which no registry serves. Only the
// members the app calls. There is no store here: setup fails (billing unavailable), the inventory
// holds no purchases, and a purchase flow ends as cancelled. Nothing is ever bought.
package com.renvinia.android.iaputils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /** Never true: there is no billing service to set up. */
    public boolean isSetupDone() {
        return false;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("startSetup: billing unavailable");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    /** Answers that billing is unavailable, with an empty inventory (no purchases owned). */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), new Inventory());
        }
    }

    /** Ends at once as cancelled, with no purchase. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        logDebug("launchPurchaseFlow " + sku + ": cancelled");
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
    }

    /** No purchase flow is ever waiting for a result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
