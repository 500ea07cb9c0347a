/*
 * Fetches an eBay search link for a collectible by sending an XML query to a remote service and
 * reading back a url element. Subclasses provide the app name, XML version, category and
 * collectible body. getEbayLink wraps these in query, meta and collectible elements, sends them
 * through QueryExecutor, and turns the reply into a NetworkResult. Whether only sold listings are
 * requested is decided by shouldShowSoldOnly from the user's filter and the item's collection
 * status, and the same rule picks the link label text.
 */
package com.renvinia.android.ebay

import android.content.Context

import com.renvinia.XMLStringBuilder
import com.renvinia.android.NetworkResult
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.preferences.EbayRegion
import com.renvinia.android.preferences.EbaySearchFilter
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp

abstract class EbayLinkFetcher<T : EbayLinkFetcher.Input> {

    /**
     * Must be overridden by subclasses to convert the input into a XML-string to send over to connectutil site
     * @param builder the XML builder
     * @param input collectible instance that needs id
     */
    abstract fun appendXml(builder: XMLStringBuilder, input: T)

    /**
     * Category sent to the connectUtil site.
     */
    abstract fun getCategory(input: T): String

    /**
     * Used both as the app element inside meta and as the app name passed to the query executor.
     */
    abstract val connectUtilAppName: String

    abstract val xmlVersion: Int

    /**
     * Returns Success holding the url text. It returns Error when the request fails, when the
     * reply cannot be read as XML, or when the reply has no url tag.
     */
    suspend fun getEbayLink(context: Context, prefs: Prefs, input: T, ebaySearchFilter: EbaySearchFilter, region: EbayRegion): NetworkResult<String> {
        val showSoldOnly = shouldShowSoldOnly(ebaySearchFilter, input.collectionStatus)

        val builder = XMLStringBuilder()
        builder.appendDeclaration()
        builder.appendOpenTag("query")

        builder.appendOpenTag("meta")
        builder.appendWithTagName(connectUtilAppName, "app")
        builder.appendWithTagName("android", "platform")
        builder.appendWithTagName(region.code, "region")
        builder.appendWithTagName(getCategory(input), "category")
        builder.appendWithTagName(xmlVersion, "version")
        builder.appendOneZeroWithTagName(showSoldOnly, "showsold")
        builder.appendCloseTag("meta")

        builder.appendOpenTag("collectible")
        // appendXml runs after meta is closed and before collectible is closed, so subclass
        // content lands only inside the collectible element.
        appendXml(builder, input)
        builder.appendCloseTag("collectible")

        builder.appendCloseTag("query")

        val queryExecutor = QueryExecutor
        val res = queryExecutor.mangledQuery(context, connectUtilAppName, prefs, URL_STRING, builder.toString(), CLZResponse.DefaultParser())

        if( res.isError() ) {
            return NetworkResult.Error(res)
        } else {
            // A null navigator means the reply could not be read as XML, and control falls through
            // to the invalid-XML error below.
            val nav = VTDHelp.navigatorInRootForXMLString(res.getResult())
            if( nav != null ) {
                val urlText = VTDHelp.textForTag(nav, "url")
                if( urlText != null ) {
                    return NetworkResult.Success(urlText)
                } else {
                    // Both error messages embed the raw reply body for diagnosis.
                    return NetworkResult.Error("Could not parse URL from XML: ${res.getResult()}")
                }
            }
            return NetworkResult.Error("Invalid XML received: ${res.getResult()}")
        }

    }

    abstract class Input(val collectionStatus: CollectionStatus)

    companion object {
        const val FIND_ON_EBAY_TEXT: String = "Find on eBay"
        const val FIND_SOLD_LISTINGS_TEXT: String = "Find sold listings on eBay"

        const val URL_STRING = "https://xml.renvinia.net/ebay.php"

        /**
         * Uses the same rule as the request, so the label matches the kind of listings the link
         * shows.
         */
        fun getEbayLinkText(filter: EbaySearchFilter, status: CollectionStatus): String {
            val showSoldOnly = shouldShowSoldOnly(filter, status)
            return if (showSoldOnly) {
                FIND_SOLD_LISTINGS_TEXT
            } else {
                FIND_ON_EBAY_TEXT
            }
        }

        fun shouldShowSoldOnly(filter: EbaySearchFilter, status: CollectionStatus): Boolean {
            return when (filter) {
                // AUTOMATIC asks for sold listings only when the status is not in the combined
                // wish-list set. An item outside that set gets sold listings, while one inside it
                // gets all listings.
                EbaySearchFilter.AUTOMATIC -> !CollectionStatus.combinedOnWishListStatuses.contains(status)
                EbaySearchFilter.SHOW_SOLD_ONLY -> true
                EbaySearchFilter.SHOW_ALL -> false
            }
        }
    }

}
