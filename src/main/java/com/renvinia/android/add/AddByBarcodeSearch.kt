package com.renvinia.android.add

import android.content.Context
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.QueryExecutor

/**
 * Runs a barcode search against Core and hands its results to the add-by-barcode tab: into the
 * queue (which is then saved) or, without the queue, onto the single-result screens. A beep tells
 * how many results came back.
 */
suspend fun <CS : CoreSearch> runSearch(
    context: Context,
    fragment: AddByBarcodeFragment<CS>,
    parameters: CoreSearchParameters,
    search: CS,
    initialSearchString: String,
) {
    val app = CLZApplication.instance
    val prefs = app.prefs
    val response = QueryExecutor.mangledQuery(
        context,
        app.appConstants.connectUtilAppName,
        prefs,
        parameters.searchUrlString,
        parameters.xmlQueryString,
        CoreSearch.CoreSearchResponseParser()
    )
    val results: ArrayList<CoreSearchResult> =
        if (response.isError) ArrayList() else parameters.parseSearchResultsFromXml(response.result ?: "")

    search.coreSearchResults = results
    search.setIsSearching(false)
    // A result that comes in through a scan is checked, so the queue's add button takes it.
    results.firstOrNull()?.isSelected = true

    fragment.addTabListener?.shouldHideLoading()
    if (fragment.barcodeScanFragment.view != null) {
        fragment.barcodeScanFragment.resumeDecoding()
    }

    if (response.isError) {
        if (!fragment.handleErrorResponse(search, response)) {
            CLZSnackBar.showSnackBar(fragment.activity, response.responseMessage ?: "Search failed", 0)
        }
    } else if (prefs.scanSoundEnabled) {
        val beepId = when (results.size) {
            0 -> fragment.noResultsBeepId
            1 -> fragment.singleResultBeepId
            else -> fragment.multipleResultsBeepId
        }
        fragment.soundPool.play(beepId, 1.0f, 1.0f, 1, 0, 1.0f)
    }

    if (fragment.shouldUseTheBarcodeQueue()) {
        fragment.coreSearchFragment.reloadList()
        fragment.saveQueue()
    } else if (!response.isError) {
        fragment.showSingleBarcodeSearchResult(results, initialSearchString)
    }

    fragment.coreSearchDidEnd(search, response)
    fragment.addTabListener?.didChangeSelection(fragment)
}

/**
 * Loads the details of a result and then opens its detail sheet.
 */
suspend fun loadSearchResultDetails(result: CoreSearchResult, context: Context, fragment: AddByBarcodeFragment<*>) {
    val app = CLZApplication.instance
    val response = result.searchDetails(context, app.iapHelper, app.prefs, app.appConstants)
    fragment.addTabListener?.shouldHideLoading()
    if (response.isError) {
        CLZSnackBar.showSnackBar(fragment.activity, response.responseMessage ?: "Loading details failed", 0)
    } else {
        fragment.showDetail(result)
    }
}
