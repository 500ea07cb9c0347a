/*
 * Updates a set of stored collectibles from search results fetched in batches, and reports start,
 * per-item progress and a final summary to a listener. start maps collectible ids to CLZ ids. Two
 * coroutines on the IO dispatcher then share a buffered channel: one requests batches of ids and
 * parses each response into a VTD-XML bookmark, and the other walks the detail elements of each
 * response and applies them to the matching collectibles inside a database transaction. Subclasses
 * supply the tag names, search parameters, id lookup and result filtering for one kind of
 * collectible. Cancellation is a flag polled by both coroutines, and the finished result is kept
 * so a listener attached later still receives it.
 */
package com.renvinia.android.main

import android.content.Context

import androidx.lifecycle.lifecycleScope

import com.renvinia.android.CLZApplication
import com.renvinia.android.ClzId
import com.renvinia.android.CoreSearch
import com.renvinia.android.entity.Collectible
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.workfragment.WorkFragment
import com.ximpleware.BookMark

import gnu.trove.list.TIntList
import gnu.trove.set.hash.TIntHashSet

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class UpdateFromCoreFragment : WorkFragment() {

    /**
     * Start is called synchronously from start on the caller's thread. Progress calls are posted
     * to the main dispatcher, and done is called from the lifecycle scope after the background
     * work ends.
     */
    interface UpdateAutoWorkFragmentListener {

        fun onUpdateAutoWorkFragmentStart(numberOfCollectibles: Int)
        fun onUpdateAutoWorkFragmentProgress(progress: Int, message: String)
        fun onUpdateAutoWorkFragmentDone(updateResult: UpdateResult)
    }

    /**
     * Set by cancel and cleared by start. Both worker coroutines read it between steps, so a
     * cancel takes effect at the next check rather than at once.
     */
    @Volatile
    var isCancelled: Boolean = false

    /**
     * Blocks a second start while one run is in progress. It is reset only after the background
     * work completes.
     */
    @Volatile
    private var isRunning: Boolean = false

    /**
     * Carries the last handled response's error state and message. It also holds the counters
     * gathered in start: updated, unchanged, unlinked, the number of input ids and how many
     * preview covers were replaced.
     */
    class UpdateResult(isError: Boolean, message: String, code: Int, result: String?, val updatedCollectibles: Int, val unchangedCollectibles: Int, val unlinkedCollectibles: Int, val numInputCollectibles: Int, val numPreviewCoversUpdated: Int) : CLZResponse(isError, code, message, result)

    val database = CLZApplication.instance.database
    val prefs = CLZApplication.instance.prefs
    val filePathHelper = CLZApplication.instance.filePathHelper
    val iapHelper = CLZApplication.instance.iapHelper
    val appConstants = CLZApplication.instance.appConstants
    /**
     * Ids already applied during the current run. A collectible listed under several detail
     * elements or batches is updated and counted only once.
     */
    val processedCollectibleIdSet = TIntHashSet()

    var numberOfCollectibles = 0
        private set
    private var updateAutoWorkFragmentListener: UpdateAutoWorkFragmentListener? = null
    private var updateResult: UpdateResult? = null

    fun cancel() {
        isCancelled = true
    }

    /**
     * A stored result is replayed at once, so a listener that attaches after the run finished
     * still gets the done call. Passing null detaches the listener and replays nothing.
     */
    fun setUpdateAutoWorkFragmentListener(updateAutoWorkFragmentListener: UpdateAutoWorkFragmentListener?) {
        this.updateAutoWorkFragmentListener = updateAutoWorkFragmentListener
        updateResult?.let { updateAutoWorkFragmentListener?.onUpdateAutoWorkFragmentDone(it) }
    }

    abstract fun getCoreUpdateSettings(updateFromCoreType: Collectible.UpdateFromCoreType, updateBarcode: Boolean): CoreUpdateSettings
    abstract fun getCollectibleInfoXmlTagName(): String
    abstract fun getCollectibleDetailXmlTagName(): String
    abstract suspend fun getCollectiblesForDetailBookMark(bookMark: BookMark): List<Collectible>
    abstract fun getClzIdsForCollectibleIds(collectibleIds: TIntList): List<ClzId>
    abstract fun getSearchParametersForClzIds(clzIds: List<ClzId>, parametersBase: CoreSearchParametersBase): CoreSearchParameters
    abstract val updateCoverSettings: Collectible.UpdateImageSettings
    abstract fun shouldUpdateCovers(): Boolean
    abstract fun filterOutResultsFrom(clzIds: List<ClzId>, collectibleDetailBookMark: BookMark): List<ClzId>

    /**
     * One message per response on the channel between the fetch and apply coroutines. Error is
     * always the last message, because the fetcher breaks right after sending it.
     */
    sealed class FetchResult {
        data class Success(val bookMark: BookMark, val response: CLZResponse) : FetchResult()
        data class Error(val response: CLZResponse) : FetchResult()
    }

    /**
     * Returns without effect if a run is active, so a second call neither resets counters nor
     * replaces the listener. Duplicate ids count twice in numberOfCollectibles but collapse in
     * tempCollectibleIdSet.
     */
    fun start(collectibleIds: TIntList, updateAutoWorkFragmentListener: UpdateAutoWorkFragmentListener, context: Context) {
        if (this.isRunning) {
            return
        }
        this.isRunning = true
        this.isCancelled = false
        this.processedCollectibleIdSet.clear()

        this.numberOfCollectibles = collectibleIds.size()

        // Responses can list collectibles outside the request, and only those whose ids are in
        // this set are updated.
        val tempCollectibleIdSet = TIntHashSet(collectibleIds)

        this.updateAutoWorkFragmentListener = updateAutoWorkFragmentListener

        updateAutoWorkFragmentListener.onUpdateAutoWorkFragmentStart(this.numberOfCollectibles)

        this.lifecycleScope.launch {
            // Starts as success and is replaced by each consumed fetch result, so the final
            // UpdateResult reflects the last response handled. The fetch loop also reads it to
            // stop after an error.
            var responseMessage = CLZResponse.genericSuccessfulResponse()

            var numberOfUnlinkedCollectibles = 0
            var numberOfPreviewCoversUpdated = 0
            var numUpdated = 0
            var numNotUpdated = 0
            val numDone = AtomicInteger(0)

            withContext(Dispatchers.IO) {
                val collectibleIdToClzIdMap = this@UpdateFromCoreFragment.database.helper.getCollectibleIdClzIdMap()
                // create the initial clz id list to fetch search results for, this will be modified to remove clz ids of processed collectibles
                val clzIds = ArrayList<ClzId>()
                // Ids with no entry in the map add nothing to clzIds, so they are neither fetched
                // nor counted as unlinked. Example: 5 ids with 4 mapped, one of which holds "0",
                // gives 4 in clzIds, 3 to fetch and 1 unlinked.
                for (i in 0..<collectibleIds.size()) {
                    val collectibleId = collectibleIds.get(i)
                    val clzId = collectibleIdToClzIdMap.get(collectibleId)
                    if (clzId != null) {
                        clzIds.add(clzId)
                    }
                }
                // Collectibles without a CLZ id are counted as unlinked and skipped
                var clzIdsToFetch: List<ClzId> = clzIds.filter { clzId ->
                    clzId.clzId != null && clzId.clzId != "0" && clzId.clzIdInteger > 0
                }
                numberOfUnlinkedCollectibles = clzIds.size - clzIdsToFetch.size

                // Seeding with the unlinked count makes progress numbers continue after the
                // skipped collectibles. For example, 3 unlinked makes the first applied
                // collectible report progress 4.
                numDone.addAndGet(numberOfUnlinkedCollectibles)

                val searchParametersBase = CoreSearchParametersBase(context, this@UpdateFromCoreFragment.iapHelper, this@UpdateFromCoreFragment.prefs)
                val bufferSize = 4
                // With a capacity of 4, the fetcher can run up to four parsed responses ahead of
                // the applier before its send suspends.
                val channel: Channel<FetchResult> = Channel(bufferSize)

                // one coroutine fetches search result batches, the other applies them to the collectibles
                coroutineScope {
                    launch {
                        try {
                            // The loop ends only on cancel, an error, or when filtering has
                            // removed every id. The list shrinks by each requested batch and by
                            // what each response contains.
                            while (isActive && !isCancelled && !responseMessage.isError && clzIdsToFetch.isNotEmpty()) {
                                // clzIdsToFetch gets depleted as collectible ids are found in the results, this way we don't process a collectible more than once.
                                val splitListOfClzIds: List<ClzId> = if (BATCH_SIZE < clzIdsToFetch.size)
                                    // Example: with 250 ids left, the first request asks for ids 0
                                    // to 99. The subList is only a view, but drop below builds a
                                    // new list before clzIdsToFetch is replaced.
                                    clzIdsToFetch.subList(0, BATCH_SIZE)
                                else
                                    clzIdsToFetch

                                val searchParameters = getSearchParametersForClzIds(splitListOfClzIds, searchParametersBase)

                                val appName = appConstants.connectUtilAppName
                                val parser = CoreSearch.CoreSearchResponseParser()
                                // An error response is passed on to the applier, which stores it
                                // as responseMessage, and fetching ends. Results already queued
                                // ahead of it are still applied first.
                                val clzResponse = QueryExecutor.mangledQuery(context, appName, prefs, searchParameters.searchUrlString, searchParameters.xmlQueryString, parser)
                                if (clzResponse.isError) {
                                    channel.send(FetchResult.Error(clzResponse))
                                    break
                                }

                                // A response that cannot be parsed becomes a generic error, so the
                                // run ends with isError set.
                                val bm = VTDHelp.rootBookmarkForXMLString(clzResponse.result)
                                if (bm == null) {
                                    channel.send(FetchResult.Error(CLZResponse.genericErrorResponse("XML Parse Error")))
                                    break
                                }
                                // The requested batch and ids found in this response are dropped
                                // before the next request, so the next batch asks only for ids not
                                // yet requested or answered.
                                clzIdsToFetch = filterOutResultsFrom(clzIdsToFetch.drop(splitListOfClzIds.size), bm)
                                // Moves the navigator back to the root position held by the
                                // bookmark, so the applier starts from the root wherever
                                // filterOutResultsFrom left the cursor.
                                bm.setCursorPosition()
                                channel.send(FetchResult.Success(bm, clzResponse))
                            }
                        } finally {
                            // Closing in finally ends the applier's for loop on every exit path:
                            // empty list, cancel, error or exception.
                            channel.close()
                        }
                    }

                    launch {
                        // The lookup cache stays on for the whole apply loop and is turned off
                        // once the channel is drained or the loop breaks.
                        this@UpdateFromCoreFragment.database.helper.enableLookupItemCache()
                        this@UpdateFromCoreFragment.database.helper.warmUpLookUpItemCache()
                        for (fetchResult in channel) {
                            if (isCancelled) {
                                // Cancelling the channel discards queued results and makes the
                                // fetcher's next send fail, so both coroutines stop.
                                channel.cancel()
                                break
                            }
                            responseMessage = when (fetchResult) {
                                is FetchResult.Success -> {
                                    val nav = fetchResult.bookMark.nav
                                    // Moves to the first detail element. A response without one
                                    // updates nothing, but it still becomes responseMessage.
                                    if (nav != null && VTDHelp.toFC(nav, getCollectibleDetailXmlTagName())) {
                                        // All collectibles from one response are saved in a single
                                        // transaction.
                                        this@UpdateFromCoreFragment.database.helper.performInTransaction {
                                            while (!isCancelled) {
                                                // Marks the current detail element so the cursor can
                                                // return to it after moving into its info child.
                                                val detailBookMark = BookMark(nav)
                                                val currentCollectibles = getCollectiblesForDetailBookMark(detailBookMark).filter { collectible ->
                                                    tempCollectibleIdSet.contains(collectible.id)
                                                }

                                                // The info element is the first matching child of
                                                // the current detail. One info bookmark serves every
                                                // matching collectible under that detail.
                                                if (currentCollectibles.isNotEmpty() && VTDHelp.toFC(nav, getCollectibleInfoXmlTagName())) {
                                                    val infoBookMark = BookMark(nav)
                                                    for (currentCollectible in currentCollectibles) {
                                                        if (processedCollectibleIdSet.contains(currentCollectible.id)) {
                                                            continue
                                                        }
                                                        val progress = numDone.incrementAndGet()
                                                        val progressString = currentCollectible.progressString
                                                        // The progress value and text are read before
                                                        // posting, so the callback shows this collectible's
                                                        // numbers. The post is a child of the applier's
                                                        // scope, so coroutineScope waits for it.
                                                        launch(Dispatchers.Main) {
                                                            updateAutoWorkFragmentListener?.onUpdateAutoWorkFragmentProgress(progress, progressString)
                                                        }

                                                        // A collectible counts as updated if either its data
                                                        // or any cover changed. Covers are considered only
                                                        // when shouldUpdateCovers returns true.
                                                        var updateSuccess = updateCollectibleXmlData(currentCollectible, context, infoBookMark, searchParametersBase)
                                                        if (shouldUpdateCovers()) {
                                                            val imageUpdateResult = currentCollectible.updateCoversWithCollectibleInfoXml(infoBookMark, updateCoverSettings, this@UpdateFromCoreFragment.prefs, this@UpdateFromCoreFragment.filePathHelper)
                                                            if (imageUpdateResult.previewUpdatedToFrontCover) {
                                                                ++numberOfPreviewCoversUpdated
                                                            }
                                                            if (imageUpdateResult.somethingUpdated()) {
                                                                updateSuccess = true
                                                            }
                                                        }

                                                        if (updateSuccess) {
                                                            ++numUpdated
                                                            currentCollectible.setDirty(true)
                                                        } else {
                                                            ++numNotUpdated
                                                        }
                                                        // Saved whether or not anything changed, with
                                                        // updateSuccess passed along. It is then recorded in
                                                        // processedCollectibleIdSet so later details skip
                                                        // it.
                                                        this@UpdateFromCoreFragment.database.helper.saveCollectibleChanges(currentCollectible, true, updateSuccess)
                                                        processedCollectibleIdSet.add(currentCollectible.id)
                                                    }
                                                }

                                                // Returns the cursor to the detail element, which
                                                // toFC had moved into, so toNextSibling steps to the
                                                // next detail.
                                                detailBookMark.setCursorPosition()
                                                if (!VTDHelp.toNextSibling(nav)) {
                                                    break
                                                }
                                            }
                                        }
                                    }
                                    fetchResult.response
                                }
                                is FetchResult.Error -> {
                                    fetchResult.response
                                }
                            }
                        }
                        this@UpdateFromCoreFragment.database.helper.disableLookupItemCache()
                    }
                }
            }
            // Runs on the lifecycle scope after withContext returns, once both coroutines have
            // finished.
            isRunning = false
            // A missing message becomes an empty string. numberOfCollectibles is the input count,
            // which includes unlinked ids, unmapped ids and ids never found in any response.
            val result = UpdateResult(responseMessage.isError, responseMessage.responseMessage ?: "", responseMessage.responseCode, responseMessage.result, numUpdated, numNotUpdated, numberOfUnlinkedCollectibles, numberOfCollectibles, numberOfPreviewCoversUpdated)
            // Kept so setUpdateAutoWorkFragmentListener can replay it.
            updateResult = result
            updateAutoWorkFragmentListener?.onUpdateAutoWorkFragmentDone(result)
        }
    }

    /**
     * Subclasses may override this. The default uses the update-from-core settings with
     * updateBarcode false, and start treats its Boolean result as whether the collectible's data
     * was updated.
     */
    open fun updateCollectibleXmlData(collectible: Collectible, context: Context, collectibleInfoBookmark: BookMark, parametersBase: CoreSearchParametersBase): Boolean {
        val updateSettings = getCoreUpdateSettings(Collectible.UpdateFromCoreType.UPDATE_FROM_CORE, false)
        return collectible.updateDataWithCollectibleInfoXml(context, collectibleInfoBookmark, updateSettings, parametersBase, prefs, filePathHelper)
    }

    companion object {

        private const val LOG = "UpdateFromCoreFragment"
        /**
         * The most ids sent in one search request. Larger inputs take several requests.
         */
        const val BATCH_SIZE = 100
    }
}
