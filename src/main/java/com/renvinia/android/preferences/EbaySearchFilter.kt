package com.renvinia.android.preferences

/**
 * Which eBay listings a link searches. AUTOMATIC searches sold listings for owned items and all
 * listings for wish-list items (see EbayLinkFetcher.shouldShowSoldOnly).
 */
enum class EbaySearchFilter(val id: Int, val displayName: String) {
    AUTOMATIC(0, "Automatic"),
    SHOW_ALL(1, "Show all listings"),
    SHOW_SOLD_ONLY(2, "Show sold listings only");

    companion object {
        /**
         * An unknown id falls back to AUTOMATIC.
         */
        @JvmStatic
        fun getById(id: Int): EbaySearchFilter = entries.find { it.id == id } ?: AUTOMATIC
    }
}
