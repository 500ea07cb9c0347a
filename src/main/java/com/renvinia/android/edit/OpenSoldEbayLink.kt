/*
 * Builds a book search link that shows only sold listings for the region saved in prefs, in a
 * coroutine tied to the fragment's lifecycle, and opens it in whatever app handles the view
 * intent.
 */
package com.renvinia.android.edit

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.NetworkResult
import com.renvinia.android.ebay.BookEbayLinkFetcher
import com.renvinia.android.ebay.EbayLinkFetcher
import com.renvinia.android.preferences.EbaySearchFilter
import com.renvinia.android.util.getEbayRegion
import kotlinx.coroutines.launch

fun EditValueFragment.openSoldEbayLink(activity: EditActivityBooks, bookInput: BookEbayLinkFetcher.BookInput) {
    lifecycleScope.launch {

        val ebayLinkFetcher: EbayLinkFetcher<BookEbayLinkFetcher.BookInput> = BookEbayLinkFetcher()
        val result =
            ebayLinkFetcher.getEbayLink(activity, prefs, bookInput, EbaySearchFilter.SHOW_SOLD_ONLY, prefs.getEbayRegion())
        // Only success opens anything. On error the user sees no message and nothing is opened.
        when (result) {
            is NetworkResult.Success -> {
                // The returned string is parsed as a URI without a check. ACTION_VIEW lets the
                // system pick the app that opens it.
                val uri: Uri = Uri.parse(result.data)
                val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
                startActivity(launchBrowser)
            }
            is NetworkResult.Error -> Unit
        }
    }
}
