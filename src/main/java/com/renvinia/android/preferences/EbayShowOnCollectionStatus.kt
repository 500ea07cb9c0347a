package com.renvinia.android.preferences

/**
 * For which entries the eBay links are shown, by collection status.
 */
enum class EbayShowOnCollectionStatus(val id: Int, val displayName: String) {
    ALL_ENTRIES(0, "All entries"),
    IN_COLLECTION(1, "Entries in collection"),
    ON_WISH_LIST(2, "Entries on wish list");

    companion object {
        /**
         * An unknown id falls back to ALL_ENTRIES.
         */
        @JvmStatic
        fun getById(id: Int): EbayShowOnCollectionStatus = entries.find { it.id == id } ?: ALL_ENTRIES
    }
}
