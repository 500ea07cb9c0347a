/*
 * Reacts to the billing client's connection events on behalf of an IapHelper. When setup finishes,
 * it marks the service connected and starts three asynchronous queries: subscription product
 * details for the monthly and yearly ids, owned in-app purchases, and owned subscription
 * purchases. Their callbacks write results and verified purchases back into the helper. Verified
 * subscription purchases that are neither pending nor acknowledged get acknowledged, with the
 * outcome only logged. Each query callback calls incrementSetupCounter once, and a disconnect sets
 * setupCounter back to zero, so the counter reflects how many queries have reported since the last
 * setup.
 */
package com.renvinia.android.iap

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.renvinia.android.iaputils.Security

/**
 * time is used only to log how long setup took, and executeOnSuccess is run at the end of
 * onBillingSetupFinished.
 */
class IapHelperServiceConnectionListener(
		/*
		 * The IapHelper whose billing state this listener updates.
		 */
		private val helper: IapHelper,

    /*
     * Time at which the setup started, in milliseconds.
     */
		private val time: Long,

		/*
		 * Run once billing setup has finished.
		 */
		private val executeOnSuccess: Runnable) : BillingClientStateListener {
	override fun onBillingServiceDisconnected() {
		// Both are cleared so the helper reads as offline, and the counter restarts because the
		// next setup's three callbacks count up again from zero.
		helper.isServiceConnected = false
		helper.setupCounter = 0
	}

	override fun onBillingSetupFinished(result: BillingResult) {
		// Measures from the time given at construction, not from when the callback arrived.
		Log.d(IapHelper.LOG, "BillingSetup init in: " + (System.currentTimeMillis() - time) + "ms")
		helper.isServiceConnected = true
		helper.isBillingSetupFinished = true
		// The result is stored for callers, while the connected and finished flags are set
		// whatever its response code.
		helper.setupResult = result
		val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()

		// Both ids go in one request, each typed as SUBS, so one callback delivers details for
		// both plans.
		val products = java.util.ArrayList<QueryProductDetailsParams.Product>()
		products.add(
			QueryProductDetailsParams.Product.newBuilder()
				.setProductId(helper.monthlySubscriptionIdentifier)
				.setProductType(BillingClient.ProductType.SUBS)
				.build()
		)
		products.add(
			QueryProductDetailsParams.Product.newBuilder()
				.setProductId(helper.yearlySubscriptionIdentifier)
				.setProductType(BillingClient.ProductType.SUBS)
				.build()
		)
		queryProductDetailsParams.setProductList(products)

		val billingInitTime = System.currentTimeMillis()
		// Returns at once, and the lambda runs later when the details arrive.
		helper.billingClient.queryProductDetailsAsync(
            queryProductDetailsParams.build()
        ) { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
				helper.queryProductDetailsBillingResult = billingResult
				Log.d(IapHelper.LOG, "queryProductDetailsAsync in: " + (System.currentTimeMillis() - billingInitTime) + "ms")

				if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
					helper.subscriptionProducts = productDetailsList
				}

				// The returned list is stored even on an error or empty response, and the counter
				// is bumped before product listeners run, so the count already includes this query
				// when they are notified.
				helper.subscriptionProducts = productDetailsList
                helper.incrementSetupCounter()
				helper.notifyProductListeners()
			}

		val inApPurchasesInitTime = System.currentTimeMillis()
		helper.billingClient.queryPurchasesAsync(
			QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build()){ purchasesBillingResult: BillingResult, purchases: List<Purchase> ->
				helper.queryPurchasesInAppBillingResult = purchasesBillingResult
				Log.d(IapHelper.LOG, "queryPurchasesAsyncInApp in: " + (System.currentTimeMillis() - inApPurchasesInitTime) + "ms")

				// Only purchases whose signed JSON verifies are kept in activePurchases, others
				// are dropped without logging, and in-app purchases are never acknowledged here.
				for (purchase in purchases) {
					if (Security.verifyPurchase(
                            "BASE64_PUBLIC_KEY_PLACEHOLDER",
							purchase.originalJson,
							purchase.signature
                        )
					) {
						helper.activePurchases.add(purchase)
					}
				}
				helper.incrementSetupCounter()
			}

		val subsPurchasesInitTime = System.currentTimeMillis()
		helper.billingClient.queryPurchasesAsync(
			QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.SUBS)
				.build()){ purchasesBillingResult: BillingResult, purchases: List<Purchase> ->
				helper.queryPurchasesSubsBillingResult = purchasesBillingResult
				Log.d(IapHelper.LOG, "queryPurchasesAsyncInSubs in: " + (System.currentTimeMillis() - subsPurchasesInitTime) + "ms")

				for (purchase in purchases) {
					val originalJson = purchase.originalJson
					// Parsing happens before verification, and the org.json constructor throws
					// JSONException on text that is not a JSON object.
					val jsonObject = org.json.JSONObject(originalJson)
					if (Security.verifyPurchase(
                            "BASE64_PUBLIC_KEY_PLACEHOLDER",
							purchase.originalJson,
							purchase.signature
                        )
					) {
						helper.activePurchases.add(purchase)

						// Acknowledge the purchase
						val purchaseStateFromJson = jsonObject.optInt("purchaseState", 1)
						// Missing fields default to purchaseState 1 and acknowledged true, so a
						// purchase whose JSON lacks the acknowledged field is never acknowledged
						// here.
						val isAcknowledged = jsonObject.optBoolean("acknowledged", true)


						// 4 marks a pending purchase in the purchase JSON
						if (purchaseStateFromJson != 4 && !isAcknowledged) {
							// Example: purchaseState 1 with acknowledged false reaches this point
							// and is acknowledged, while purchaseState 4 is skipped.
							val purchaseToken = purchase.purchaseToken

							if (purchaseToken != null) {
								val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().apply {
									this.setPurchaseToken(purchaseToken)
								}.build()

								// Acknowledgement runs asynchronously outside the setup counter,
								// and its result is only logged.
								helper.billingClient.acknowledgePurchase(acknowledgePurchaseParams, ::onPurchaseAcknowledged)
							} else {
								// A throw here leaves the callback before incrementSetupCounter is
								// reached for this query.
								throw IllegalArgumentException("Purchase token must be set")
							}
						}


					}
				}

				helper.incrementSetupCounter()
			}

        // Both run right after the queries start, without waiting for any callback, so
        // executeOnSuccess cannot rely on products or purchases being filled yet.
        helper.performAdditionalSetupSteps()
        executeOnSuccess.run()
	}

	private fun onPurchaseAcknowledged(result: BillingResult) {
		// Logs under IapHelper's class name as the tag, not IapHelper.LOG.
		Log.d(IapHelper::class.java.name, "Purchase acknowledged: code " + result.responseCode )
	}
}
