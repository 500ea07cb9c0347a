package com.renvinia.android.preferences

/**
 * The eBay site to search. The id is what the preferences store, the code is sent to the server
 * in the region element of a link request.
 */
enum class EbayRegion(val id: Int, val code: String, val displayName: String) {
    UNITED_STATES(0, "US", "United States (ebay.com)"),
    UNITED_KINGDOM(1, "UK", "United Kingdom (ebay.co.uk)"),
    CANADA(2, "CA", "Canada (ebay.ca)"),
    AUSTRALIA(3, "AU", "Australia (ebay.com.au)"),
    GERMANY(4, "DE", "Germany (ebay.de)"),
    FRANCE(5, "FR", "France (ebay.fr)"),
    NETHERLANDS(6, "NL", "Netherlands (ebay.nl)"),
    ITALY(7, "IT", "Italy (ebay.it)"),
    SPAIN(8, "ES", "Spain (ebay.es)");

    companion object {
        /**
         * An unknown id falls back to UNITED_STATES.
         */
        @JvmStatic
        fun getById(id: Int): EbayRegion = entries.find { it.id == id } ?: UNITED_STATES
    }
}
