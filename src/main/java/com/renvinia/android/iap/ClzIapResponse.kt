package com.renvinia.android.iap

import com.android.billingclient.api.BillingClient

/**
 * Result of a buy through IapHelper.buyIapProduct: the billing response code and message, any
 * result data, and the subscription switch that was attempted.
 */
class ClzIapResponse(
    val isError: Boolean,
    val responseCode: Int,
    val responseMessage: String?,
    val result: Any?,
    val subscriptionSwitch: SubscriptionSwitch
) {
    /**
     * No error dialog when the user cancelled the purchase flow.
     */
    fun shouldShowErrorDialog(): Boolean {
        return isError && responseCode != BillingClient.BillingResponseCode.USER_CANCELED
    }
}
