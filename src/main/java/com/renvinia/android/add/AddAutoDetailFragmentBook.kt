/*
 * Extends the auto-add detail fragment for book search results so that front and back cover links
 * open the matching cover URL in full screen.
 */
package com.renvinia.android.add

import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.fragment.AddAutoDetailFragment

class AddAutoDetailFragmentBook : AddAutoDetailFragment<CoreSearchResultBooks>() {

    override fun handleLinkUrl(url: String): Boolean {
        // The base handler runs first, and only links it declines are checked for the cover
        // markers. Anything else returns false.
        if (super.handleLinkUrl(url)) return true
        if (url.contains("://front.html")) {
            showImageFullScreen(coreSearchResult.frontCoverUrl)
            return true
        }
        if (url.contains("://back.html")) {
            showImageFullScreen(coreSearchResult.backCoverUrl)
            return true
        }
        return false
    }

}
