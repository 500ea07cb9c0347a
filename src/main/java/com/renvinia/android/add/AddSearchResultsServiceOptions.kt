package com.renvinia.android.add

import java.io.Serializable

/**
 * Options handed with the search results to AddSearchResultsService. The books screens pass no
 * options of their own.
 */
open class AddSearchResultsServiceOptions : Serializable
