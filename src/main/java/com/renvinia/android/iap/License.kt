/*
 * Holds one user's licence state, taken from Play Store receipt flags and server-reported values,
 * and derives answers such as subscribed, expired, grandfathered or in free mode. A subscription
 * counts if either source says so: a monthly or yearly receipt flag, or a server expiration date
 * still in the future. Expiry is considered only when not subscribed, and then either source's
 * expiry is enough. A separate CovrPrice status gates extra functionality on top of a base
 * subscription or grandfathering, with a change flag that callers read and then reset.
 */
package com.renvinia.android.iap

import android.util.Log
import com.android.billingclient.api.Purchase
import java.util.Date

/**
 * A non-empty freeModeToken alone puts the licence in free mode, while clzUserName appears only in
 * the debug output.
 */
class License(
	var freeModeToken: String?,
	private val clzUserName: String?
) {
    /**
     * Fixed when the object is constructed.
     */
    internal val objectCreationDate = Date()

    // Current Data
    internal var covrPriceSubscriptionStatus =
        CovrPriceSubscriptionStatus.NONE
    internal var covrPriceSubscriptionExpirationDate //is null if no expiration date known, otherwise Date
            : Date? = null

    /**
     * Gives public read access while writes stay limited to the module.
     */
    fun getCovrPriceSubscriptionExpirationDate(): Date? {
        return this.covrPriceSubscriptionExpirationDate
    }

    /**
     * These receipt flags are set from outside: monthly and yearly drive isSubscribedOnPlayStore,
     * and receiptIsExpired is only echoed in debug output.
     */
    var receiptIsSubscribedMonthly = false
    var receiptIsSubscribedYearly = false
    var receiptIsExpired = false
    /**
     * Decides both isExpiredOnPlayStore and trial eligibility when no Play Store subscription is
     * flagged.
     */
    var hasTrialOfferToken = false

    /**
     * Read only by isSubscribedToCovrPriceOnPlayStore, and never changes
     * covrPriceSubscriptionStatus here.
     */
    var receiptIsSubscribedToCovrPriceMonthly = false
    var receiptIsSubscribedToCovrPriceYearly = false

    // Server data
    var didUpdateWithServer = false
    internal var serverSubscriptionExpirationDate: Date? = //value if retrieved, otherwise null
        null
    internal var serverIsGrandfathered = false
    internal var serverLastKnownStore = Store.UNKNOWN
    internal var serverClzId: String? = null
    internal var serverIsInFreeMode = false

    /**
     * Stays -1 until assigned, and is only shown in debug output here.
     */
    internal var daysLeftOnClzStoreSubscription = -1

    // Active Play Store purchases
    internal var activePurchases: Set<Purchase> = java.util.LinkedHashSet<Purchase>()

    var isPasswordValid = true

    val debugStrings: MutableList<String>
        get() {
            // A fresh list is built on every access, including the free mode token and account
            // name as they stand.
            val rv: MutableList<String> = ArrayList<String>()
            rv.add("covrprice status: " + this.covrPriceSubscriptionStatus)
            rv.add("covrprice expiration date: " + this.covrPriceSubscriptionExpirationDate)
            rv.add("can access covrprice: " + this.canAccessCovrPriceFunctionality())
            rv.add("days left on clz subscription: " + this.daysLeftOnClzStoreSubscription)

            rv.add("activePurchases:")
            // Adds one line per product id, in the set's iteration order, which is insertion order
            // for the default LinkedHashSet.
            for (purchase in activePurchases) {
                for (product in purchase.products) {
                    rv.add(product)
                }
            }

            rv.add("hasTrialOfferToken: " + this.hasTrialOfferToken)

            rv.add("receiptIsSubscribedMonthly: " + this.receiptIsSubscribedMonthly)
            rv.add("receiptIsSubscribedYearly: " + this.receiptIsSubscribedYearly)
            rv.add("receiptIsExpired: " + this.receiptIsExpired)

            rv.add("serverSubscriptionExpirationDate: " + this.serverSubscriptionExpirationDate)
            rv.add("serverIsGrandfathered: " + this.serverIsGrandfathered)
            rv.add("serverLastKnownStore: " + this.serverLastKnownStore)
            rv.add("serverClzId: " + this.serverClzId)

            rv.add("clzaccount: " + this.clzUserName)
            rv.add("freemodetoken: " + this.freeModeToken)
            rv.add("serverIsInFreeMode: " + this.serverIsInFreeMode)

            return rv
        }

    /**
     * Free mode is enough for basic features.
     */
    fun canDoBasicAppStuff(): Boolean {
        return this.isSubscribed || this.isGrandfathered || this.isInFreeMode
    }

    /**
     * Free mode is not enough here: a SUBSCRIBED status with only free mode returns false.
     */
    fun canAccessCovrPriceFunctionality(): Boolean {
        return this.hasActiveCovrPriceSubscription() && (this.isSubscribed || this.isGrandfathered)
    }

    fun hasActiveCovrPriceSubscription(): Boolean {
        return this.covrPriceSubscriptionStatus == CovrPriceSubscriptionStatus.SUBSCRIBED
    }

    fun isSubscribedToCovrPriceOnPlayStore(): Boolean {
        return this.receiptIsSubscribedToCovrPriceMonthly || this.receiptIsSubscribedToCovrPriceYearly
    }

    val isInFreeMode: Boolean
        get() = !this.freeModeToken.isNullOrEmpty() || this.serverIsInFreeMode

    val isGrandfathered: Boolean
        get() = this.isGrandfatheredOnServer

    val isSubscribed: Boolean
        get() = this.isSubscribedOnPlayStore || this.isSubscribedOnServer

    val numberOfDaysExpired: Int
        get() {
            // Integer division truncates toward zero: 36 hours past gives 1, 12 hours ahead gives
            // 0, 2 days ahead gives -2, and no date gives 0.
            this.serverSubscriptionExpirationDate?.let { serverExpirationDate ->
               return ((Date().time - serverExpirationDate.time) / (1000 * 60 * 60 * 24)).toInt()

            }
            return 0
        }


    val isSubscribedOnServer: Boolean
        get() {
            // At the exact expiration instant both before and after are false, so the user counts
            // neither as subscribed nor as expired on the server.
            this.serverSubscriptionExpirationDate?.let { serverExpirationDate ->
                return Date().before(serverExpirationDate)
            }
            return false
        }

    val isSubscribedOnPlayStore: Boolean
        get() = this.receiptIsSubscribedMonthly || this.receiptIsSubscribedYearly

    val isExpired: Boolean
        get() = if (this.isSubscribed) {
            false
        } else this.isExpiredOnServer || this.isExpiredOnPlayStore

    val isExpiredOnServer: Boolean
        get() {
            this.serverSubscriptionExpirationDate?.let { serverExpirationDate ->
                return Date().after(serverExpirationDate)
            }
            return false
        }

    fun hasServerExpirationDate(): Boolean {
        return this.serverSubscriptionExpirationDate != null
    }

    // Without a Play Store subscription, only an available trial offer keeps this from counting as expired
    val isExpiredOnPlayStore: Boolean
        get() {
            if (this.isSubscribedOnPlayStore) {
                return false
            }

            // Example: no monthly or yearly flag and no trial token means expired, even when
            // nothing was ever bought.
            return !this.hasTrialOfferToken
        }

    val isEligibleForPlayStoreTrial: Boolean
        get() {
            // Equivalent to having no Play Store subscription plus a trial offer token, which is
            // the exact case where isExpiredOnPlayStore is false without a subscription.
            if (this.receiptIsSubscribedMonthly || this.receiptIsSubscribedYearly) {
                return false
            }
            return this.hasTrialOfferToken
        }

    fun hasPurchases(): Boolean {
        // Same as canDoBasicAppStuff except that free mode does not count.
        return this.isSubscribed || this.isGrandfathered
    }

    fun printDebugStringToLog() {
        for (debugLine in this.debugStrings) {
            Log.d(LOG, debugLine)
        }
    }

    val licenseLevelDescription: String
        get() {
            // Grandfathering is checked only after subscription, so unsubscribed grandfathered
            // users read Unlocked whether or not they are expired, and the trial text appears only
            // when not expired and not grandfathered.
            if (this.isSubscribed) {
                return "Subscribed"
            } else if (this.isExpired) {
                if (this.isGrandfathered) {
                    return "Unlocked"
                } else {
                    return "Expired"
                }
            } else {
                if (this.isGrandfathered) {
                    return "Unlocked"
                } else {
                    return "Start free 7-day trial"
                }
            }
        }

    val isGrandfatheredOnServer: Boolean
        get() = this.serverIsGrandfathered

    /**
     * Nothing in this class sets it to true, and callers read it through
     * covrPriceSubscriptionStatusHasChanged and then clear it with the reset method.
     */
    internal var didChangeCovrPriceStatus = false

    fun covrPriceSubscriptionStatusHasChanged(): Boolean {
        return this.didChangeCovrPriceStatus
    }

    fun resetCovrPriceSubscriptionHasChangedFlag() {
        this.didChangeCovrPriceStatus = false
    }

    companion object {
        private const val LOG = "License"
    }
}
