package com.renvinia.android.preferences

/**
 * The places in the details screen where the eBay link can be shown; each is switched on or off
 * on its own.
 */
enum class EbayPositionInDetails(val displayName: String) {
    NEXT_TO_COVER("Next to cover"),
    IN_LINKS("In links"),
    IN_ACTION_MENU("In action menu")
}
