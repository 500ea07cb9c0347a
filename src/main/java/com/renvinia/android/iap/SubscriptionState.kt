/*
 * Maps the exact lowercase strings "free", "trial" and "paid" to their states; any other string
 * yields UNKNOWN.
 */
package com.renvinia.android.iap

enum class SubscriptionState {
    UNKNOWN,
    FREE,
    TRIAL,
    PAID;

    companion object {
        fun getStateForStateString(stateString: String): SubscriptionState {
            return when (stateString) {
                "free" -> FREE
                "trial" -> TRIAL
                "paid" -> PAID
                else -> UNKNOWN
            }
        }
    }
}
