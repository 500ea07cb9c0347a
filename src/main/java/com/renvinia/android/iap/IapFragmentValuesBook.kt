/*
 * Fixed values for the book product: a subscription management URL, a two-line subscription
 * prompt, a grandfathered-status heading and two service descriptions.
 */
package com.renvinia.android.iap

object IapFragmentValuesBook : IapFragmentValues {

	override val manageSubscriptionUrlClz = "https://account.example/mobile/book"

	override val toUseText = "You need a subscription to use\nthe CLZ Books online services:"

	override val toUseGrandfathered = "Your CLZ Books (Basic) status gives you access to:"

	override val clzCoreText = "for adding books by ISBN and author/title"

	override val clzCloudText = "for backups and syncing between devices"
}
