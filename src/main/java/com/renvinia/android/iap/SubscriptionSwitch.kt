package com.renvinia.android.iap

/**
 * Which way an existing Play Store subscription is being replaced by a buy.
 */
enum class SubscriptionSwitch {
    NONE,
    MONTHLY_TO_YEARLY,
    YEARLY_TO_MONTHLY
}
