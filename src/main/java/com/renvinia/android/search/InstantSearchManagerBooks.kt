package com.renvinia.android.search

import android.net.Uri
import com.renvinia.android.add.InstantSearchHelper

/**
 * Instant search of the online book database: books whose title or author hold the typed words.
 */
class InstantSearchManagerBooks : InstantSearchManager() {
    override val instantSearchUrlString: String = "https://core.vendor.example/api/books/instantsearch"

    /**
     * The Author/Title tab sets no settings provider, so books send the query alone.
     */
    override fun applyAdditionalURLParameters(urlBuilder: Uri.Builder, settings: InstantSearchHelper.InstantSearchSettings) {}

    override fun getNewInstantSearchResult(): InstantSearchResult = InstantSearchResultBooks()
}
