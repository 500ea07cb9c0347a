package com.renvinia.android.add

import com.renvinia.android.CoreSearchResult
import com.renvinia.android.entity.Collectible

enum class AddResultCode {
    NONE, WAIT_FOR_USER_INPUT, INTERNAL_ERROR, DB_LIMIT
}

/**
 * The outcome of adding one search result: the error flag, a code and message, the collectible
 * that was added (if any) and the search results the add consumed.
 */
class AddResult(
    val isError: Boolean,
    val resultCode: AddResultCode,
    val message: String,
    val collectible: Collectible?,
    val processedSearchResults: List<CoreSearchResult>
)
