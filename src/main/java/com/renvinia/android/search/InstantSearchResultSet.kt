/*
 * Pairs the parsed suggestion list with the optional autocomplete text.
 */
package com.renvinia.android.search

data class InstantSearchResultSet(val instantSearchResults: List<InstantSearchResult>, val autocomplete: String?)
