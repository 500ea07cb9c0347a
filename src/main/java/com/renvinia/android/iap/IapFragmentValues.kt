/*
 * Declares the per-product subscription texts and management URL.
 */
package com.renvinia.android.iap

interface IapFragmentValues {
	val manageSubscriptionUrlClz: String
	val toUseText: String
	val toUseGrandfathered: String
	val clzCoreText: String
	val clzCloudText: String
}
