/*
 * Adds a queue of search results to the local database one at a time on a background handler, and
 * reports start, progress, dialogs and completion to a listener on the main thread.
 * startWithSearchResults fills the queue and posts processNextResult, which takes the head, loads
 * its details if needed and passes it to addResult. addResult then adds a new collectible, moves
 * existing ones to the new status, or stops until the user answers a MoveOrAddAsNewDialogFragment,
 * whose answer resumes through onMoveToStatusDialogClicked. After each step, results that the step
 * consumed are filtered out of the queue and the next call is posted. Subclasses supply the core
 * and image update settings and any post-processing that replaces the plain finish callback.
 */
package com.renvinia.android.add

import android.text.TextUtils
import androidx.fragment.app.DialogFragment
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.ximpleware.BookMark
import kotlinx.coroutines.runBlocking

abstract class AddSearchResultsService : BackgroundRoboService() {

    /**
     * Every callback except addSearchResultsServiceCanAddNextResult is posted to the main thread.
     * That one is called directly on the background thread, and false ends the run with a DB_LIMIT
     * error.
     */
    interface AddSearchResultsServiceListener {
        fun addSearchResultsService(addSearchResultsService: AddSearchResultsService, progress: Int, status: String)
        fun addSearchResultsServiceDidStart(addSearchResultsService: AddSearchResultsService, numberResults: Int)
        fun addSearchResultsServiceDidFinish(addSearchResultsService: AddSearchResultsService, addResult: AddResult)
        fun addSearchResultsServiceShouldPresentFragment(addSearchResultsService: AddSearchResultsService, fragment: DialogFragment)
        fun addSearchResultsServiceCanAddNextResult(): Boolean
    }

    /**
     * When null, callbacks are skipped and no add limit is checked.
     */
    var listener: AddSearchResultsServiceListener? = null

    var forceMedia = false

    lateinit var database: Database

    lateinit var prefs: Prefs

    lateinit var appConstants: AppConstants

    lateinit var iapHelper: IapHelper

    lateinit var filePathHelper: FilePathHelper

    /**
     * The pending queue. It is replaced with new lists rather than changed in place: the head is
     * dropped before each step, and results the step consumed are filtered out afterwards.
     */
    var searchResults: List<CoreSearchResult> = emptyList()

    var options: AddSearchResultsServiceOptions? = null

    var udfDefinitions: List<UdfDefinitionBase>? = null

    /**
     * Counts inserted collectibles for progress callbacks. It is incremented before details are
     * fetched, so a result that then fails is still counted.
     */
    var progress = 0

    /**
     * Set only by startWithSearchResults; the status given both to new collectibles and to moved
     * ones.
     */
    var addMode = CollectionStatus.IN_COLLECTION
        private set

    var quickFillData: PrefillData? = null

    /**
     * Id of the last collectible saved, whether newly added or moved. clearForReuse does not reset
     * it.
     */
    var lastAddedCollectibleID: Int = 0

    /**
     * Reset only when a run starts, not by clearForReuse, so both lists stay readable after the
     * finish callback.
     */
    var processedSearchResults: MutableList<CoreSearchResult> = ArrayList()
        private set

    var addedCollectibles: MutableList<Collectible> = ArrayList()
        private set

    /**
     * Remember "to all" answers from the move dialog for later duplicates in the same run; only
     * clearForReuse resets them.
     */
    private var moveToCollectionYesToAll = false
    private var moveToCollectionNoToAll = false
    private var addAnywayYesToAll = false
    private var addAnywayNoToAll = false

    /**
     * Gates processNextResult so that calls still posted after a finish or clearForReuse do
     * nothing.
     */
    private var isRunning = false

    abstract val hasAddingPostProcessing: Boolean

    fun startWithSearchResults(
            searchResults: List<CoreSearchResult>,
            addAs: CollectionStatus,
            options: AddSearchResultsServiceOptions?,
            quickFillData: PrefillData?
    ) {
        this.searchResults = searchResults
        this.addMode = addAs
        this.options = options
        this.quickFillData = quickFillData
        processedSearchResults = ArrayList()
        addedCollectibles = ArrayList()

        isRunning = true

        progress = 0

        resetCancelled()

        // Loaded synchronously before any result is processed because the quick-fill steps
        // dereference udfDefinitions with !!.
        udfDefinitions = runBlocking { database.helper.getUdfDefinitions() }

        mMainThreadHandler.post { listener?.addSearchResultsServiceDidStart(this, searchResults.size) }

        mBackgroundHandler.post { processNextResult() }
    }

    fun clearForReuse() {
        resetCancelled()

        isRunning = false

        moveToCollectionYesToAll = false
        moveToCollectionNoToAll = false
        addAnywayYesToAll = false
        addAnywayNoToAll = false

        searchResults = emptyList<CoreSearchResult>()
        udfDefinitions = null
        progress = 0
    }

    /**
     * Intentionally empty: work is driven by posting processNextResult to mBackgroundHandler
     * instead.
     */
    override fun backgroundAction() {}

    /**
     * The base version records the moved result as processed. Overrides receive the rest of the
     * queue, not including this result.
     */
    open fun didMoveToCollection(result: CoreSearchResult, previousResults: List<CoreSearchResult>) {
        processedSearchResults.add(result)
    }

    /**
     * Called by the dialog. The "to all" answers set the flags that addResult checks for later
     * results. A true booleanValue moves the existing collectibles; otherwise the result is added
     * as a new collectible from its first bookmark.
     */
    fun onMoveToStatusDialogClicked(fragment: MoveOrAddAsNewDialogFragment, answer: Answer) {
        if (answer == Answer.YES_TO_ALL) {
            moveToCollectionYesToAll = true
        }
        if (answer == Answer.NO_TO_ALL) {
            moveToCollectionNoToAll = true
        }

        if (answer.booleanValue) {
            val searchResult = fragment.searchResult ?: return
            mBackgroundHandler.post { moveToStatus(searchResult, searchResults, addMode) }
        } else {
            val searchResult = fragment.searchResult ?: return

            mBackgroundHandler.post {
                val result = addResultAsNewCollectible(
                    searchResult,
                    searchResult.collectibleBookMarks.first(),
                    searchResults
                )

                // On error the finish callback is posted and state is cleared, so no later result
                // is processed.
                if (result.isError) {
                    mMainThreadHandler.post { listener?.addSearchResultsServiceDidFinish(this, result) }

                    clearForReuse()
                } else {
                    processedSearchResults.addAll(result.processedSearchResults)

                    // Keeps only queue entries the step did not consume: queue [B,C,D] with
                    // consumed [A,C] becomes [B,D].
                    val searchResultMutable = ArrayList<CoreSearchResult>()

                    for (resultForResults in searchResults) {
                        if (!result.processedSearchResults.contains(resultForResults)) {
                            searchResultMutable.add(resultForResults)
                        }
                    }

                    searchResults = searchResultMutable

                    mBackgroundHandler.post { processNextResult() }
                }
            }
        }
    }

    fun processNextResult() {

        if (!isRunning) return

        // A cancelled run falls through to the finish path below, so it still reports completion
        // or runs post-processing.
        if (searchResults.isNotEmpty() && !isCancelled) {

            val result = searchResults[0]
            // Queue [A,B,C] gives result A and leaves [B,C].
            searchResults = ArrayList(searchResults.drop(1))

            // Details are fetched up front when no XML is present. A failed request ends the whole
            // run with INTERNAL_ERROR and the response message.
            if (TextUtils.isEmpty(result.resultXML)) {
                val requestResponse = runBlocking { result.searchDetails(this@AddSearchResultsService, iapHelper, prefs, appConstants) }

                if (requestResponse.isError) {
                    mMainThreadHandler.post {
                        listener?.addSearchResultsServiceDidFinish(
                            this,
                            AddResult(
                                true,
                                AddResultCode.INTERNAL_ERROR,
                                requestResponse.responseMessage ?: "",
                                null,
                                emptyList()
                            )
                        )
                    }

                    clearForReuse()

                    return
                }


            }

            // Subclasses see the queue without the current result.
            val results = searchResults

            val addResult = addResult(result, results)

            // Returned both when a dialog is shown and after moveToStatus ran directly. In both
            // cases the next call is posted elsewhere, by the dialog handler or by moveToStatus,
            // so posting here would process results twice.
            if (addResult.resultCode == AddResultCode.WAIT_FOR_USER_INPUT) {
                // we'll continue with adding after the user answers the dialog

                return
            }

            if (addResult.isError) {
                mMainThreadHandler.post { listener?.addSearchResultsServiceDidFinish(this@AddSearchResultsService, addResult) }

                clearForReuse()

                return
            }


            processedSearchResults.addAll(addResult.processedSearchResults)

            val searchResultMutable = ArrayList<CoreSearchResult>()

            for (resultForResults in searchResults) {
                if (!addResult.processedSearchResults.contains(resultForResults)) {
                    searchResultMutable.add(resultForResults)
                }
            }

            searchResults = searchResultMutable

            mBackgroundHandler.post { processNextResult() }

            return
        }

        // Reached when the queue is empty or the run was cancelled.
        isRunning = false

        // With post-processing, doPostProcessing takes over reporting the finish and clearing
        // state.
        if (hasAddingPostProcessing) {
            doPostProcessing()
        } else {
            mMainThreadHandler.post { listener?.addSearchResultsServiceDidFinish(this, AddResult(false, AddResultCode.NONE, "", null, emptyList())) }

            clearForReuse()
        }
    }

    /**
     * Refreshes exist information for the current collection, then for each existing collectible
     * id updates it from the first bookmark, sets the new status and saves it. Ids whose lookup
     * returns null are skipped.
     */
    fun moveToStatus(result: CoreSearchResult, results: List<CoreSearchResult>, addAs: CollectionStatus) {
        if (!result.isLoaded) {
            runBlocking { result.searchDetails(this@AddSearchResultsService, iapHelper, prefs, appConstants) }
        }

        result.updateAllExistInformation(database, forceMedia, prefs.currentCollectionHash ?: "")

        val movedCollectibleIDs = result.getAllExistingCollectibleIds(forceMedia)
        if (movedCollectibleIDs != null) {
            for (movedCollectibleID in movedCollectibleIDs) {
                val movedCollectible = runBlocking { database.helper.getCollectible(movedCollectibleID) }
                val coreSearchParametersBase = CoreSearchParametersBase(this, iapHelper, prefs)

                movedCollectible?.updateWithCoreXml(
                    this,
                    result.collectibleBookMarks.first(),
                    getCoreUpdateSettings(Collectible.UpdateFromCoreType.UPDATE_FROM_CORE, false),
                    coreSearchParametersBase,
                    prefs,
                    filePathHelper
                )

                movedCollectible?.setCollectionStatus(addAs)

                // Only moves into the collection restamp the added date.
                if (addAs == CollectionStatus.IN_COLLECTION) {
                    movedCollectible?.updateDateAddedToNow()
                }

                quickFillData?.let { quickFillData ->
                    runBlocking { movedCollectible?.applyQuickFillDataForCollectionStatusChange(quickFillData, prefs, udfDefinitions!!) }
                }

                movedCollectible?.setDirty(true)

                if (movedCollectible != null) {
                    runBlocking { database.helper.saveCollectibleChanges(movedCollectible) }

                    lastAddedCollectibleID = movedCollectibleID
                }
            }
        }

        result.clearExistStatus()

        didMoveToCollection(result, results)

        // moveToStatus continues the loop itself, which is why both of its callers return without
        // posting.
        mBackgroundHandler.post { processNextResult() }
    }

    abstract fun getCoreUpdateSettings(updateFromCoreType: Collectible.UpdateFromCoreType, isAdd: Boolean): CoreUpdateSettings

    abstract fun getUpdateImageSettings(): Collectible.UpdateImageSettings

    /**
     * With no exist status, or with "no to all" chosen, the result is added as new. With "yes to
     * all" it is moved at once. Otherwise the move-or-add dialog is shown and the loop pauses.
     */
    open fun addResult(result: CoreSearchResult, results: List<CoreSearchResult>): AddResult {
        // Clears any cached status so the lookup below reflects the current database and
        // collection hash.
        result.clearExistStatus()

         val existsStatus = result.getExistsStatus(database, forceMedia, prefs.currentCollectionHash ?: "")

        existsStatus?.takeUnless { moveToCollectionNoToAll }?.let {
            if (moveToCollectionYesToAll) {
                moveToStatus(result, results, addMode)
                return AddResult(false, AddResultCode.WAIT_FOR_USER_INPUT, "", null, listOf(result))
            }
            // Not cancelable, so the queue resumes only through an answer. The dialog carries this
            // service and the result back to onMoveToStatusDialogClicked.
            val fragment = MoveOrAddAsNewDialogFragment()
            fragment.mAppConstants = appConstants
            fragment.searchResult = result
            fragment.isCancelable = false
            fragment.searchResultsService = this
            fragment.oldStatus = it
            fragment.newStatus = addMode

            mMainThreadHandler.post { listener?.addSearchResultsServiceShouldPresentFragment(this, fragment) }

            return AddResult(
                false,
                AddResultCode.WAIT_FOR_USER_INPUT,
                "",
                null,
                listOf(result)
            ) // waiting for user input
        }

        // first() throws if the result has no collectible bookmarks.
        return addResultAsNewCollectible(result, result.collectibleBookMarks.first(), results)
    }

    /**
     * The base version uses neither result nor marc; overrides may.
     */
    open fun setDefaultValues(collectible: Collectible, result: CoreSearchResult, marc: BookMark) {
        collectible.setDefaultValues()
        // Then the Field Defaults from the settings; the quick fill, applied later, wins over them.
        collectible.applyFieldDefaults()
    }

    /**
     * Checks the listener's limit, inserts a row, applies defaults, then core data and covers,
     * status, index, sub-collection and quick fill, and finally saves. The returned result lists
     * this search result so the caller removes it from the queue.
     */
    open fun addResultAsNewCollectible(result: CoreSearchResult, mark: BookMark, results: List<CoreSearchResult>): AddResult {

        if (listener != null && !listener!!.addSearchResultsServiceCanAddNextResult()) {
            return AddResult(true, AddResultCode.DB_LIMIT, "", null, emptyList())
        }

        val collectible = database.insertNewCollectible()

        if (collectible == null) {
            return AddResult(
                true,
                AddResultCode.INTERNAL_ERROR,
                "Couldn't create another collectible",
                null,
                emptyList()
            )
        }

        // The progress text comes from the result; a null string becomes empty.
        progress++
        mMainThreadHandler.post { listener?.addSearchResultsService(this@AddSearchResultsService, progress, result.getAddAutoProgressString() ?: "") }

        setDefaultValues(collectible, result, mark)

        if (result.resultXML.isNullOrEmpty()) {
            runBlocking { result.searchDetails(this@AddSearchResultsService, iapHelper, prefs, appConstants) }

            if (result.resultXML.isNullOrEmpty()) {
                return AddResult(
                    true,
                    AddResultCode.INTERNAL_ERROR,
                    "Could not get details from Core. Check your internet connection",
                    null,
                    emptyList()
                )
            }
        }

        updateCollectibleWithResult(collectible, result, mark, true)

        collectible.setDirty(true)
        collectible.syncDuplicateFields()
        collectible.setCollectionStatus(addMode)

        // The new index is one past the highest: a highest index of 41 gives 42.
        runBlocking { collectible.setIndex((database.helper.getHighestIndexNumberInDatabase() + 1).toInt()) }

        result.postProcessCollectible(collectible, filePathHelper)

        runBlocking {
            collectible.subCollection = database.helper.getSubCollectionForHash(prefs.currentCollectionHash)
        }

        // Applied after defaults and core data so quick-fill values overwrite them.
        quickFillData?.let { quickFillData ->
            runBlocking {
                collectible.applyQuickFillDataForInitialAdd(
                    quickFillData,
                    prefs, udfDefinitions!!
                )
            }
        }

        collectible.finalizeAddFromCore()

        runBlocking { database.helper.saveCollectibleChanges(collectible) }

        result.cleanUp()

        addedCollectibles.add(collectible)

        result.clearExistStatus()

        lastAddedCollectibleID = collectible.id

        // Not an error; carries the saved collectible.
        return AddResult(false, AddResultCode.NONE, "", collectible, listOf(result))
    }

    /**
     * Adds use ADD_FROM_CORE settings here, while moveToStatus uses UPDATE_FROM_CORE. Covers are
     * touched only when updateCovers is true.
     */
    open fun updateCollectibleWithResult(collectible: Collectible, result: CoreSearchResult, mark: BookMark, updateCovers: Boolean) {
        val coreSearchParametersBase = CoreSearchParametersBase(this, iapHelper, prefs)

        collectible.updateWithCoreXml(
            this,
            mark,
            getCoreUpdateSettings(Collectible.UpdateFromCoreType.ADD_FROM_CORE, true),
            coreSearchParametersBase,
            prefs,
            filePathHelper
        )

        if (updateCovers) {
            collectible.updateCoversWithCoreXml(mark, getUpdateImageSettings(), prefs, filePathHelper)
        }
    }

    /**
     * Posting after cancel lets processNextResult see the cancelled state and take the finish
     * path. If the run has already stopped, the posted call returns at once.
     */
    fun onCancelClicked() {
        cancel()

        mBackgroundHandler.post { processNextResult() }
    }

    abstract fun doPostProcessing()

    /**
     * Fills the lateinit dependencies from the application instance; they must be set before
     * startWithSearchResults runs.
     */
    override fun onCreate() {
        super.onCreate()

        val clzApplication = CLZApplication.instance

        this.database = clzApplication.database
        this.prefs = clzApplication.prefs
        this.appConstants = clzApplication.appConstants
        this.iapHelper = clzApplication.iapHelper
        this.filePathHelper = clzApplication.filePathHelper
    }
}
