package com.renvinia.android.iap

/**
 * CovrPrice subscription status as sent by the licence server in <covrprice><status/>.
 * Prefs stores it by name.
 */
enum class CovrPriceSubscriptionStatus(val statusString: String) {
    NONE("none"),
    SUBSCRIBED("subscribed"),
    EXPIRED("expired");

    companion object {
        /**
         * Any string that matches no status, including an empty one, maps to NONE.
         */
        fun statusForStatusString(statusString: String): CovrPriceSubscriptionStatus {
            return values().firstOrNull { it.statusString.equals(statusString.trim(), ignoreCase = true) } ?: NONE
        }
    }
}
