/*
 * Runs a two-way sync between the local collectible database and a remote XML service, as an
 * Android bound service. start launches getChanges on a background scope. getChanges fetches the
 * sync state, then downloads custom field (UDF) definitions and item chunks; each download uses a
 * producer coroutine and a consumer coroutine joined by a one-slot channel, and the consumer
 * applies the data through the data delegate. updatesDone then uploads dirty UDF definitions,
 * dirty items with any changed covers, and local deletions in chunks, and finishUp reports the
 * outcome to listeners on the main thread and resets the per-run state. mLastSyncResponse and
 * isCancelled are shared by all steps, which stop once either is set, while mUpdateCount tracks
 * the server update number reached so far.
 */
package com.renvinia.android.service

import android.app.Service
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.renvinia.android.CLZApplication
import com.renvinia.android.iap.License
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt
import com.ximpleware.BookMark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.HashSet
import java.util.LinkedList
import java.util.Queue
import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.getUdfUsn
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import android.os.Looper
import com.renvinia.android.debugLog
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.prefill.PrefillOptionProvider
import com.renvinia.android.roboguice.FolderProvider
import com.renvinia.android.sorting.SortOptionProvider
import com.renvinia.android.util.getUdfCustomName
import com.renvinia.android.util.getUdfIsDirty
import com.renvinia.android.util.setUdfCustomName
import com.renvinia.android.util.setUdfIsDirty
import com.renvinia.android.util.setUdfUsn
import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.appendOpenTag
import com.renvinia.android.entity.Collectible
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.MimeUtil
import com.renvinia.android.util.QueryExecutor
import java.io.File
import java.util.LinkedHashSet
import org.apache.commons.collections4.ListUtils
import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.StringUtils
import android.content.Context
import android.content.Intent
import com.renvinia.XMLStringBuilder
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.sync.CoverDownloadDelegate
import com.ximpleware.NavException
import com.ximpleware.VTDNav
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.cancel
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.util.ContextUtils
import java.util.ArrayList
import kotlin.math.abs

/**
 * Subclasses supply the cover handling, extra chunk request XML, core update settings and the XML
 * path of the UDF definitions. The request formats and the order of the sync steps are defined
 * here.
 */
abstract class CloudSyncService : Service() {
    /**
     * Server update number (USN) reached in the current run. getChanges seeds it from the saved
     * update count, each applied chunk moves it to the chunk's high USN, and each upload sets it
     * to the update count the server returns. The downloader starts from it, and the upload steps
     * build their expected counts on it.
     */
    var mUpdateCount: Int = 0
    /**
     * Counts of server answers to uploaded items and deletions in this run; start resets it.
     */
    var remoteChangesProcessed: Int = 0
    /**
     * Counts downloaded items applied locally in this run, whether added, updated, deleted or
     * marked as conflicts; start resets it.
     */
    var localChangesProcessed: Int = 0
    
    /**
     * Progress steps done, sent to listeners with mMaxProgress by sendProgressUpdate.
     */
    private var mProgress: Int = 0
    /**
     * The maximum starts as dirty plus deleted local items, and getChanges adds the remote updates
     * and, unless remote deletes are ignored, the remote deletes. For example, 3 dirty, 1 deleted
     * and 20 remote updates give 24.
     */
    private var mMaxProgress: Int = 0
    
    /**
     * Set by cancel(true, ...) so that finishUp posts no did-cancel, did-error or did-sync report;
     * start clears it.
     */
    private var mCancelsSilently: Boolean = false

    /**
     * Sync state of the running sync. getChanges stores it before any check so that updatesDone
     * can read the upload chunk sizes; finishUp clears it.
     */
    private var mLastSycStateData: SyncStateData? = null

    /**
     * Callbacks passed to cancel while a sync runs; finishUp runs and removes them on the main
     * thread after its report.
     */
    private val mSyncCancelCallbacks: Queue<SyncCancelCallback> = LinkedList()
    
    /**
     * Shared objects taken from the application instance when the service object is constructed.
     */
    private val prefillOptionProvider = CLZApplication.instance.prefillOptionProvider
    private val sortOptionProvider = CLZApplication.instance.sortOptionProvider
    private val folderProvider = CLZApplication.instance.folderProvider
    /**
     * Open so that subclasses can supply their own database and file path helper.
     */
    internal open val database = CLZApplication.instance.database
    internal val prefs = CLZApplication.instance.prefs
    protected val iapHelper = CLZApplication.instance.iapHelper
    internal open val filePathHelper = CLZApplication.instance.filePathHelper
    private val appConstants = CLZApplication.instance.appConstants
    internal val lazyCoverLoader = CLZApplication.instance.lazyCoverLoader

    /**
     * Set by start before the sync coroutine is launched. processSyncItems reads it for the free
     * mode limit, so it is only valid after a start.
     */
    private lateinit var license: License
    
    /**
     * Last server response or locally built error of this run. Each download and upload step
     * stores its response here and stops once isError is true; finishUp reports it and resets it
     * to a successful response.
     */
    internal var mLastSyncResponse = CLZResponse.genericSuccessfulResponse()
    
    /**
     * First USN from which items should be fetched again after an upload's returned update count
     * did not match the expected one. -1 means no mismatch has been seen in this run, and only the
     * first mismatch is stored; finishUp sets it back to -1.
     */
    private var mIncrementalSyncFromUSN = -1
    
    /**
     * Most notifications reach listeners through posts to mMainThreadHandler; start calls
     * syncServiceWillSync on its own thread.
     */
    val mSyncServiceListeners = HashSet<SyncServiceListener>()

    /**
     * Scope for the sync coroutine. SupervisorJob keeps a failing child from cancelling the whole
     * scope, and onDestroy cancels it.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    
    /**
     * Handler() binds to the looper of the thread that constructs the service, which is the main
     * thread when the system creates it. Every listener post goes through it.
     */
    internal val mMainThreadHandler = Handler()

    /**
     * Called once the running sync has finished, as queued by cancel.
     */
    abstract class SyncCancelCallback {
        abstract fun callback()
    }

    private val mSyncServiceDataDelegate: SyncServiceDataDelegate
    
    init {
        // Logs each construction of the service object.
        Log.d("Sync", "Service init: $this")
        
        // The delegate keeps a reference to this service and reads the database and prefs through
        // it, so it must be built after those fields, which are declared above.
        mSyncServiceDataDelegate = SyncServiceDataDelegateImpl(this)
    }
    
    private val mBinder: IBinder = ServiceBinder()
    
    /**
     * Binder for local binding: a client in the same process casts the IBinder from onBind and
     * calls getService to reach this object.
     */
    inner class ServiceBinder : Binder() {
        fun getService(): CloudSyncService {
            return this@CloudSyncService
        }
    }

    /**
     * Requests one chunk of items after afterUsn. It returns null on a failed request, on
     * unparseable XML, or on a chunk whose last item USN differs from the high USN the chunk
     * reports. The max element is 10 when fastSyncIgnoresTotalCount is true (the downloader passes
     * shortChunks here); otherwise it is the server's dynamic down chunk size. udfafterusn tells
     * the server which UDF state the client holds.
     */
    protected suspend fun fetchSyncChunk(afterUsn: Int, afterUtfUsn: Int, syncStateData: SyncStateData, parameters: SyncParameters, fastSyncIgnoresTotalCount_: Boolean): ChunkResponse? {
        val fastSyncIgnoresTotalCount = fastSyncIgnoresTotalCount_
        val xmlBuilder = xmlMeta("getsyncchunk", parameters)
        
        xmlBuilder.appendWithTagName(afterUsn, "afterusn")
        xmlBuilder.appendWithTagName(if (fastSyncIgnoresTotalCount) 10 else syncStateData.downChunkSize, "max")

        xmlBuilder.appendWithTagName(afterUtfUsn, "udfafterusn")

        xmlBuilder.appendWithTagName(this.prefs.currentClzCurrency.currencyCode, "currency")

        // Subclass hook for extra request elements; it must add complete elements because closeXML
        // follows.
        appendAdditionalGetChunkXml(xmlBuilder)
        
        val xml = closeXML(xmlBuilder)
        val response = getResultXML(this, appConstants.connectUtilAppName, this.prefs, xml, parameters)
        
        // Stored before the checks so that a failed request is what finishUp reports.
        mLastSyncResponse = response
        
        if (!response.isError && null != response.result) {
            // If the result cannot be parsed, the download ends while mLastSyncResponse still
            // holds the server's non-error response.
            val rootBookmark = VTDHelp.rootBookmarkForXMLString(response.result) ?: return null
            
            val syncItems = getSyncItemsForChunk(rootBookmark, parameters)
            val syncMeta = SyncMeta.parseSyncMeta(rootBookmark)

            // An empty chunk takes the meta's high USN, so the check below passes for it.
            val lastUsn = if (syncItems.isNotEmpty()) {
                syncItems.last().usn
            } else {
                syncMeta.chunkHighUSN
            }

            // Consistency check: for items with USNs 41 to 50 the meta must report chunkhighusn
            // 50. If it reported 52, the chunk is dropped, and the error stored below stops the
            // downloader and is reported by finishUp.
            if (lastUsn != syncMeta.chunkHighUSN) {
                mLastSyncResponse = CLZResponse(true, -1, "There was a problem syncing with CLZ Cloud. Please contact support.", response.result)
                
                return null
            }
            
            return ChunkResponse(syncItems, syncMeta)
        }
        return null
    }

    class ChunkResponse(val syncItems: List<SyncItem>, val syncMeta: SyncMeta)

    /**
     * Requests the UDF definitions changed after afterUsn. meta/updatecount becomes the set's
     * update count (0 when missing), and the definitions are read at the subclass's
     * udfDefinitionXmlPath. A parse failure or a missing path stores an error response and returns
     * null.
     */
    protected suspend fun fetchUdfSyncChunk(afterUsn: Int, parameters: SyncParameters): UdfChunkResponse? {
        val xmlBuilder = xmlMeta("getudf", parameters)
        
        xmlBuilder.appendWithTagName(afterUsn, "afterusn")
        
        val xml = closeXML(xmlBuilder)
        val response = getResultXML(this, appConstants.connectUtilAppName, this.prefs, xml, parameters)
        
        mLastSyncResponse = response
        
        if (!response.isError && null != response.result) {
            val rootBookmark = VTDHelp.rootBookmarkForXMLString(response.result) ?: return null

            val vn = VTDHelp.getNavigatorAtBookMark(rootBookmark)
            val company = VTDHelpKt.Companion
            val meta = company.getIntForPath(vn, "meta/updatecount") ?: 0
            // Puts the cursor back at the root element, after the meta read, before the path below
            // is followed.
            rootBookmark.setCursorPosition()
            
            if (company.navigateToPath(vn, udfDefinitionXmlPath)) {
                // BookMark(vn) marks the definitions element the path led to, so the parser starts
                // there.
                when (val result = SyncUdfDefinitionSet.parseUdfDefinitionSet(BookMark(vn), meta)) {
                    is UdfParseResult.Success -> {
                        return UdfChunkResponse(result.value)
                    }

                    is UdfParseResult.Failure -> {
                        mLastSyncResponse = CLZResponse(true, -1, result.message, response.result)

                    }
                }
            } else {
                mLastSyncResponse = CLZResponse(true, -1, "Could not read UDF definitions", response.result)
            }
        }
        return null
    }

    class UdfChunkResponse(val udfDefinitionSet: SyncUdfDefinitionSet)

    /**
     * Ends a run. It reports cancel, error or success to listeners unless the cancel was silent,
     * runs queued cancel callbacks, disables the lookup item cache that start enabled, and resets
     * the per-run state so that the next start begins clean. It runs on the sync coroutine; only
     * the listener work and the callbacks are posted to the main thread.
     */
    private fun finishUp() {
        /**
         * Only logs; the rest of the method runs either way.
         */
        if (!isRunning) {
            Log.d("Error", "stop maar")
        }
        
        if (!mCancelsSilently) {
            // A cancelled sync is reported as cancelled even when mLastSyncResponse holds an
            // error.
            if (isCancelled) {
                mMainThreadHandler.post {
                    for (listener in mSyncServiceListeners) {
                        listener.syncServiceDidCancel(this)
                    }
                }
            } else if (mLastSyncResponse.isError) {
                // Copied to a local value because mLastSyncResponse is reset below, before the
                // posted block runs.
                val response = mLastSyncResponse
                
                mMainThreadHandler.post {
                    for (listener in mSyncServiceListeners) {
                        listener.syncServiceDidStopWithError(this, response)
                    }
                }
            } else {
                mMainThreadHandler.post {
                    for (listener in mSyncServiceListeners) {
                        listener.syncServiceDidSync(this)
                    }
                }
            }
        }

        /**
         * Posted after the report, so the callbacks run once listeners have heard the outcome. The
         * loop ends when poll returns null on an empty queue.
         */
        mMainThreadHandler.post {
            while (true) {
                val cancelCallback = mSyncCancelCallbacks.poll() ?: return@post

                cancelCallback.callback()
            }
        }
        
        /**
         * Pairs with enableLookupItemCache in start.
         */
        database.helper.disableLookupItemCache()
        
        /**
         * isRunning goes false here on the sync thread, possibly before the posted reports reach
         * listeners. isCancelled stays set until the next start.
         */
        isRunning = false
        mLastSyncResponse = CLZResponse.genericSuccessfulResponse()
        mLastSycStateData = null
        mIncrementalSyncFromUSN = -1
    }

    /**
     * Download half of a sync. It gets the sync state and, if the server's item or UDF update
     * count differs from the local one, runs the UDF pass and then the item pass. When the scope
     * returns, updatesDone runs whatever happened inside it, and updatesDone calls finishUp on
     * each of its paths.
     */
    private suspend fun getChanges(appName: String, prefs: Prefs, parameters: SyncParameters,
                                   shortChunks: Boolean, ignoreRemoteDeletes: Boolean) {

        coroutineScope {
            // Stored even on error, so the response is reported and the state is kept for
            // updatesDone.
            val stateData = getSyncState(this@CloudSyncService, appName, prefs, parameters)
            mLastSyncResponse = stateData.response
            mLastSycStateData = stateData

            // An error or a cancel skips both passes; updatesDone below then sees it and finishes
            // at once.
            if (mLastSyncResponse.isError) {
                return@coroutineScope
            }

            if (isCancelled) {
                return@coroutineScope
            }

            // Initial syncs (ignoreRemoteDeletes) leave remote deletes out of the maximum.
            // processSyncItems matches this by not counting those deletes.
            mMaxProgress += stateData.updates
            if (!ignoreRemoteDeletes) {
                mMaxProgress += stateData.deletes
            }

            // Up to date?
            if (stateData.updateCount != parameters.mLastUpdateCount || stateData.udfUpdateCount != prefs.getUdfUsn()) {
                // Reached when either count differs. For example, a saved item count of 250, a
                // server count of 250 and equal UDF USNs skip both passes and go straight to the
                // uploads. Here the item pass is seeded with the saved count.
                mUpdateCount = parameters.mLastUpdateCount

                // everything is set up, start the download tasks
                if (parameters.mDatasetVersion > appConstants.lastCloudV2FieldSetVersionBeforeUdf &&
                    prefs.getUdfUsn() < stateData.udfUpdateCount
                ) {
                    // UDF pass, run only for dataset versions that have UDFs and when the server's
                    // UDF USN is ahead of the saved one. Both jobs are joined before the item
                    // pass, so items are fetched only after the definitions are applied, and
                    // fetchSyncChunk then sends the new UDF USN.
                    val channelUdf = Channel<SyncUdfDefinitionSet>(1)
                    // Read once here and given to the downloader as its after-USN.
                    var usn: Int = prefs.getUdfUsn()
                    val job = launch(Dispatchers.IO) {
                        udfDownloader(this@CloudSyncService, usn, stateData, parameters, channelUdf)
                    }
                    val processorJob = launch(Dispatchers.Default) {
                        udfProcessor(channelUdf, this@CloudSyncService)
                    }
                    job.join()
                    processorJob.join()
                }

                // Stops after the UDF pass on cancel or error, or when only UDF definitions
                // changed (for example, saved and server item counts both 250); updatesDone still
                // runs.
                if (isCancelled || mLastSyncResponse.isError || mUpdateCount >= stateData.updateCount) {
                    return@coroutineScope
                }

                // Item pass. The one-slot channel lets the IO downloader fetch the next chunk
                // while the Default processor applies the current one; send suspends while a chunk
                // is waiting.
                val channel = Channel<ChunkResponse>(1)
                val job = launch(Dispatchers.IO) {
                    downloader(this@CloudSyncService, stateData, prefs, parameters, shortChunks, channel)
                }
                val processorJob = launch(Dispatchers.Default) {
                    processor(channel, this@CloudSyncService, parameters, ignoreRemoteDeletes)
                }
                // Both joins finish before updatesDone, so uploads never overlap the download.
                job.join()
                processorJob.join()
            }
        }

        updatesDone(parameters, shortChunks)
    }

    /**
     * Collects every item element under data/info/list/item, with tag names from the parameters,
     * in document order. If any level is missing, the list is empty.
     */
    private fun getSyncItemsForChunk(mark: BookMark, parameters: SyncParameters): List<SyncItem> {
        val items = mutableListOf<SyncItem>()
        val nav = VTDHelp.getNavigatorAtBookMark(mark)
        if (VTDHelp.toFC(nav, "data")) {
            val tagInfoC = parameters.mXMLInfoTagName
            val tagListC = parameters.mXMLListTagName
            val tagC = parameters.mXMLTagName
            if (VTDHelp.toFC(nav, tagInfoC) && VTDHelp.toFC(nav, tagListC) && VTDHelp.toFC(nav, tagC)) {
                do {
                    val itemMark = BookMark(nav)
                    val item = SyncItem.parseSyncItem(itemMark)
                    items += item
                    // Returns the cursor to the item element, which parsing may have moved, so
                    // that toNextSibling steps to the next item.
                    itemMark.setCursorPosition()
                } while (VTDHelp.toNextSibling(nav))
            }
        }
        return items
    }

    /**
     * Applies one chunk's items in order, comparing each remote item with the local one. Items
     * deleted locally are skipped. Items missing locally are added, or only recorded when the
     * remote item is deleted. Clean local items are updated or deleted, and dirty local items are
     * marked as conflicts even when the remote item is deleted. isInitialSync is the
     * ignoreRemoteDeletes flag passed to start.
     */
    private suspend fun processSyncItems(
        items: List<SyncItem>, meta: SyncMeta,
        parameters: SyncParameters, isInitialSync: Boolean
    ) {
        // Read once per chunk; a guid deleted locally wins over any remote change and waits for
        // the delete upload.
        val guidsDeletedLocal = mSyncServiceDataDelegate.deletedGUIDs
        if (mLastSyncResponse.isError || this.isCancelled) {
            return
        }

        // The chunk's high USN becomes the reached count before the items are applied; the upload
        // steps in updatesDone build on it.
        mUpdateCount = meta.chunkHighUSN

        for (item in items) {
            if (this.isCancelled) {
                return
            }

            // check to see if local items were deleted before updating or adding cloud version
            if (guidsDeletedLocal.contains(item.guid)) {
                // Counted as done although nothing is applied and no progress update is posted.
                mProgress += 1
                writeToLog("Skipping: " + item.guid + " has been deleted locally")
                continue
            }

            // get the item, if it exists
            val syncableItem = mSyncServiceDataDelegate.getSyncableItemForGUID(item.guid)
            if (syncableItem == null) {
                // Remote deletion of an item never stored locally. On an initial sync it is not
                // counted, because the maximum then excludes remote deletes.
                if (item.isDeleted) {
                    // remote was deleted, not in local db
                    writeToLog("Delete locally: " + item.guid)

                    if (!isInitialSync) {
                        ++mProgress
                    }
                    mSyncServiceDataDelegate.deleteLocal(item, meta, isInitialSync)
                } else {
                    // Counted for each item to be added. In free mode with a limit of, say, 100
                    // and 100 items stored, the error below stops this chunk; the processor then
                    // drains the remaining chunks and the downloader stops at its next check.
                    val totalNumberOfCollectibles = database.helper.getTotalNumberOfCollectibles()
                    // stop when in free mode and the max is reached
                    if (license.isInFreeMode && totalNumberOfCollectibles >= appConstants.freeModeMaxCollectibles) {
                        // gone over local free limit -> cancel all update and return
                        // so user knows
                        mLastSyncResponse = CLZResponse(true, -1, "Free trial limit reached", null)
                        return
                    }

                    // add the item locally
                    writeToLog("Add locally: " + item.guid)
                    ++mProgress
                    mSyncServiceDataDelegate.addLocal(item, meta, parameters)
                }
            } else if (!syncableItem.isDirty()) {
                if (item.isDeleted) {
                    // delete locally, locally not dirty
                    writeToLog("Delete locally: " + item.guid)
                    ++mProgress
                    mSyncServiceDataDelegate.deleteLocal(item, meta, isInitialSync)
                } else {
                    // update locally, locally not dirty
                    writeToLog("Update locally: " + item.guid)
                    ++mProgress
                    mSyncServiceDataDelegate.updateLocal(item, meta, parameters)
                }
            } else {
                // Conflict version
                writeToLog("Conflict: " + item.guid)
                // Dirty local items keep their edits; the delegate records the remote version as a
                // conflict.
                ++mProgress
                mSyncServiceDataDelegate.conflictLocal(item, meta)
            }
            // One progress post for each item that is not skipped.
            sendProgressUpdate()
        }
    }

    /**
     * Merges a downloaded UDF definition set into the local definitions. The branch depends on the
     * set's USN against the saved UDF USN and on the local dirty flag. A newer set over clean
     * local definitions replaces them: missing ones are removed, changed ones updated and new ones
     * added. A newer set over dirty local definitions only adds the missing ones. In all three
     * branches the folder, sort and prefill providers are told that the definitions changed.
     */
    private suspend fun processUdfDefinitionSet(set: SyncUdfDefinitionSet) {

        val udfUsn = prefs.getUdfUsn()
        val udfIsDirty = prefs.getUdfIsDirty()

        // For example, a saved USN of 7, a set USN of 9 and clean local definitions give the full
        // merge; a set USN of 7 or less goes to the last branch.
        if ((set.usn > udfUsn) && !udfIsDirty) {
            callOnListeners { listener -> listener.udfSyncStarted(this) }

            val existingDefs: List<UdfDefinitionBase> = database.helper.getUdfDefinitions()
            val newDefs: List<SyncUdfDefinition> = set.udfDefinitions

            // Make quick lookup maps by UUID
            val existingMap: MutableMap<String, UdfDefinitionBase> =
                LinkedHashMap<String, UdfDefinitionBase>()
            // LinkedHashMap keeps the definition order; for a duplicate uuid, the later definition
            // replaces the earlier one.
            for (def in existingDefs) {
                existingMap.put(def.uuid, def)
            }

            val newMap: MutableMap<String, SyncUdfDefinition> = LinkedHashMap<String, SyncUdfDefinition>()
            for (def in newDefs) {
                newMap.put(def.uuid, def)
            }

            // Remove definitions missing from the remote set
            val existingUuidsToRemove: MutableList<String?> = ArrayList<String?>()
            // Uuids present locally but absent from the remote set.
            for (existing in existingMap.values) {
                if (!newMap.containsKey(existing.uuid)) {
                    existingUuidsToRemove.add(existing.uuid)
                }
            }

            // Iterates existingDefs, so listener posts and removals follow the local order. The
            // removal also receives prefs and the sort and folder providers.
            for (existing in existingDefs) {
                if (existingUuidsToRemove.contains(existing.uuid)) {
                    callOnListeners { listener -> listener.removingRemoteUdf(this, existing) }
                    database.helper
                        .removeUdfDefinition(existing, prefs, sortOptionProvider, folderProvider)
                }
            }

            // Update existing changed definitions
            val toUpdate: MutableList<SyncUdfDefinition> = ArrayList<SyncUdfDefinition>()
            // A local definition counts as changed when any of these six fields differs from the
            // remote one.
            for (newDef in newDefs) {
                val existing: UdfDefinitionBase? = existingMap.get(newDef.uuid)
                if (existing != null) {
                    if ((existing.name != newDef.name) ||
                        (existing.namePlural != newDef.namePlural) ||
                        (existing.displayType != newDef.displayType) ||
                        (existing.storageType != newDef.storageType) ||
                        (existing.controlType != newDef.controlType) ||
                        (existing.sequence != newDef.sequence)
                    ) {
                        toUpdate.add(newDef)
                    }
                }
            }

            for (newDef in toUpdate) {
                callOnListeners { listener -> listener.updatingRemoteUdf(this, newDef) }

                val existing: UdfDefinitionBase? = existingMap.get(newDef.uuid)
                // toUpdate only holds uuids taken from existingMap, so existing is found for each
                // of them.
                if (existing == null) {
                    throw IllegalStateException("UDF Sync: Error updating item")
                }
                // Only these five fields are written before updateUdfDefinition stores the
                // definition.
                existing.name = newDef.name
                existing.namePlural = newDef.namePlural
                existing.controlType = newDef.controlType
                existing.displayType = newDef.displayType
                existing.sequence = newDef.sequence

                database.helper.updateUdfDefinition(existing)
            }

            // Add new definitions
            val toAdd: MutableList<SyncUdfDefinition> = ArrayList<SyncUdfDefinition>()
            // Remote uuids with no local definition.
            for (newDef in newDefs) {
                if (!existingMap.containsKey(newDef.uuid)) {
                    toAdd.add(newDef)
                }
            }

            for (newDef in toAdd) {
                debugLog("UDF Sync", "ADD new item '" + newDef.name + "'")

                callOnListeners { listener -> listener.addingRemoteUdf(this, newDef) }

                // A new local definition is built from the remote fields; its sequence is set
                // separately before it is stored.
                val def: UdfDefinitionBase = database.helper.getNewUdfDefinition(
                    newDef.uuid, newDef.storageType,
                    newDef.controlType, newDef.displayType, newDef.name,
                    newDef.namePlural
                )
                def.sequence = newDef.sequence
                database.helper.addUdfDefinition(def)

                // Lookup items are inserted in received order at 1-based positions, so the third
                // item gets position 3.
                newDef.lookupItems.forEachIndexed { i, item ->
                    database.helper.udfGetOrInsertLookupItem(
                        def,
                        item.name,
                        item.sort,
                        false,
                        i + 1
                    )
                }
            }

            // Update prefs with incoming remote USN values
            prefs.setUdfUsn(set.usn)
            // The USN and the clean flag are stored only after all definition changes, so an
            // exception before this point leaves the saved UDF USN unchanged.
            prefs.setUdfIsDirty(false)

            // The custom name is stored and announced only when it differs from the saved one.
            if (prefs.getUdfCustomName() != set.customName) {
                prefs.setUdfCustomName(set.customName)
                callOnListeners { listener -> listener.udfCustomNameChanged(this, set.customName) }
            }

            // callOnListeners already posts, so this extra post queues the finished notice behind
            // the steps posted above.
            mMainThreadHandler.post { callOnListeners { listener -> listener.udfSyncFinished(this) } }

            // Let the providers know the UDF definitions changed
            folderProvider.notifyUdfDefinitionsChanged()
            sortOptionProvider.notifyUdfDefinitionsChanged()
            prefillOptionProvider.notifyUdfDefinitionsChanged()
        } else if ((set.usn > udfUsn) && udfIsDirty) {
            // Local definitions have unsent edits. Remote definitions missing locally are added,
            // nothing local is removed or overwritten, and the dirty flag stays set so that
            // updatesDone uploads the merged set.
            callOnListeners { listener -> listener.dirtyUdfSyncStarted(this) }

            val existingDefs: List<UdfDefinitionBase> = database.helper.getUdfDefinitions()

            // Make quick lookup maps by UUID
            val existingMap: MutableMap<String, UdfDefinitionBase> =
                LinkedHashMap<String, UdfDefinitionBase>()
            for (def in existingDefs) {
                existingMap.put(def.uuid, def)
            }

            // Only add remote definitions that are missing locally
            for (def in set.udfDefinitions) {
                val existing: UdfDefinitionBase? = existingMap.get(def.uuid)
                if (existing == null) {
                    val udfDef: UdfDefinitionBase = database.helper.getNewUdfDefinition(
                        def.uuid, def.storageType,
                        def.controlType, def.displayType, def.name,
                        def.namePlural
                    )
                    udfDef.sequence = def.sequence
                    database.helper.addUdfDefinition(udfDef)

                    def.lookupItems.forEachIndexed { i, item ->
                        database.helper.udfGetOrInsertLookupItem(
                            udfDef,
                            item.name,
                            item.sort,
                            false,
                            i + 1
                        )
                    }
                    // Set again for each added definition, so the merged set, including the new
                    // definition, is uploaded.
                    prefs.setUdfIsDirty(true)
                    callOnListeners { listener ->
                        listener.syncingDirtyRemoteUdf(
                            this,
                            def
                        )
                    }
                }
            }

            // The USN moves to the set's USN while local edits remain, so the same set is not
            // downloaded again.
            prefs.setUdfUsn(set.usn)

            mMainThreadHandler.post { callOnListeners { listener -> listener.dirtyUdfSyncFinished(this) } }

            // Let the providers know the UDF definitions changed
            folderProvider.notifyUdfDefinitionsChanged()
            sortOptionProvider.notifyUdfDefinitionsChanged()
            prefillOptionProvider.notifyUdfDefinitionsChanged()
        } else {
            // The set is not newer than the saved UDF USN: nothing is changed and only the
            // providers are notified.
            folderProvider.notifyUdfDefinitionsChanged()
            sortOptionProvider.notifyUdfDefinitionsChanged()
            prefillOptionProvider.notifyUdfDefinitionsChanged()
        }
    }

    /**
     * The helpers below serve the default UDF methods of SyncServiceListener; each writes one line
     * through the listener's additionalLog.
     */
    private fun logCustomFieldsChanged(service: CloudSyncService, listener: SyncServiceListener) {
        listener.additionalLog(service, "Custom Fields Changed")
    }

    /**
     * Calls didUpdateLocalUdf on each registered listener on the calling thread, without a post.
     */
    private fun notifyLocalUdfUpdated(service: CloudSyncService) {
        val listeners = service.mSyncServiceListeners

        listeners.forEach { it.didUpdateLocalUdf(service) }
    }

    private fun logCustomFieldConflict(service: CloudSyncService, listener: SyncServiceListener) {
        listener.additionalLog(service, "Conflict in custom fields detected")
    }

    private fun logNewCustomFieldAdded(service: CloudSyncService, customField: SyncUdfDefinition, listener: SyncServiceListener) {
        listener.additionalLog(service, "Added to app: Custom field: " + customField.name)
    }

    /**
     * Calls didResolveConflictUdf on each registered listener on the calling thread, without a
     * post.
     */
    private fun notifyConflictResolved(service: CloudSyncService) {
        val listeners = service.mSyncServiceListeners

        listeners.forEach { it.didResolveConflictUdf(service) }
    }

    private fun logCustomFieldRemoved(service: CloudSyncService, customField: UdfDefinitionBase, listener: SyncServiceListener) {
        listener.additionalLog(service, " Removed from app: Custom field: '" + customField.name +"'")
    }

    private fun logCustomFieldUpdated(service: CloudSyncService, customField: SyncUdfDefinition, listener: SyncServiceListener) {
        listener.additionalLog(service, "Updated in app: Custom field: " + customField.name)
    }

    private fun logCustomFieldAdded(service: CloudSyncService, customField: SyncUdfDefinition, listener: SyncServiceListener) {
        listener.additionalLog(service, "Added to app: Custom field: " + customField.name)
    }

    /**
     * Writes the custom name of a definition set to the listener's log.
     */
    private fun logCustomFieldHeaderModified(service: CloudSyncService, customFields: SyncUdfDefinitionSet, listener: SyncServiceListener) {
        listener.additionalLog(service, "Custom Fields Header modified: " + customFields.customName)
    }

    /**
     * Posts so that listeners see progress on the main thread. The values are read when the post
     * runs, so they may already be ahead of the step that posted.
     */
    private fun sendProgressUpdate() {
        mMainThreadHandler.post { notifyProgressUpdate(this@CloudSyncService) }
    }

    private fun notifyProgressUpdate(service: CloudSyncService) {
        service.mSyncServiceListeners.forEach {
            it.syncServiceDidUpdateProgress(service, "", service.mProgress, service.mMaxProgress)
        }
    }

    /**
     * Cover kinds passed to the delegate and the listeners after an upload; displayString holds
     * readable text for each kind.
     */
    enum class CoverUploadType(val displayString: String) {
        FRONT("Front"),
        BACK("Back"),


        BOXSET_FRONT("Box Set Front"),
        BOXSET_BACK("Box Set Back")
    }

    // Sends the dirty UDF definitions, the changed items with their covers and the deletions
    // to the server, then finishes the sync.
    private suspend fun updatesDone(parameters: SyncParameters, oneItemPerSend: Boolean) {
        // Uploads run only when the download part left no error and no cancel. The check after
        // this block runs on every path, and each path ends in finishUp.
        if (!mLastSyncResponse.isError && !isCancelled) {
            // Dirty UDF definitions go first, as one updateudf request whose udfdefinitions
            // element carries the custom name as an attribute (empty text when there is none). On
            // success the flag is cleared and the saved UDF USN takes the server's update count.
            if (parameters.mDatasetVersion > appConstants.lastCloudV2FieldSetVersionBeforeUdf && prefs.getUdfIsDirty()) {
                val xml = xmlMeta("updateudf", parameters)
                xml.appendOpenTag("updates")
                    .appendOpenTag(parameters.mXMLInfoTagName)

                val udfDefinitions = database.helper.getUdfDefinitions()

                xml.appendOpenTag("udfdefinitions", listOf(Pair(first = "customname", second = prefs.getUdfCustomName() ?: "")))
                for (def in udfDefinitions) {
                    def.exportForSync(xml, database)
                }
                xml.appendCloseTag("udfdefinitions")
                xml.appendCloseTag(parameters.mXMLInfoTagName)
                    .appendCloseTag("updates")

                val result = closeXML(xml)
                mLastSyncResponse = getResultXML(this, appConstants.connectUtilAppName, prefs, result, parameters)
                if (!mLastSyncResponse.isError) {
                    val syncMeta = SyncMeta.parseSyncMeta(mLastSyncResponse.result)
                    prefs.setUdfIsDirty(value = false)
                    prefs.setUdfUsn(udfUsn = syncMeta.updateCount)
                    // sendProgressUpdate posts as well, so this notice reaches listeners one
                    // main-loop turn later.
                    mMainThreadHandler.post { sendProgressUpdate() }
                }
            }

            // Guids of local items changed since the last sync, read fresh from the database.
            val dirtyGUIDs = mSyncServiceDataDelegate.dirtyGUIDs

            // shortChunks sends one item per request; otherwise the server's change chunk size
            // applies, so 7 dirty items with a size of 3 give requests of 3, 3 and 1. partition
            // requires a size above zero. getChanges sets mLastSycStateData before any path that
            // reaches here.
            val listOfLists = if (oneItemPerSend) {
                ListUtils.partition(dirtyGUIDs, 1)
            } else {
                ListUtils.partition(dirtyGUIDs, mLastSycStateData!!.upChangeChunkSize)
            }

            for (list in listOfLists) {
                if (isCancelled || mLastSyncResponse.isError) {
                    break;
                }

                // Each update request carries the XML of every listed item inside
                // updates/info/list. A guid no longer found adds no XML but still counts in
                // list.size below.
                val xml = xmlMeta("update", parameters)
                xml.appendOpenTag("updates")
                    .appendOpenTag(parameters.mXMLInfoTagName)
                    .appendOpenTag(parameters.mXMLListTagName)

                for (guid in list) {
                    val syncableItem = mSyncServiceDataDelegate.getSyncableItemForGUID(guid) ?: continue

                    xml.append(syncableItem.getCloudV2XML(filePathHelper))
                    mSyncServiceDataDelegate.willSendAddEditToServer(syncableItem)
                }

                xml.appendCloseTag(parameters.mXMLListTagName)
                    .appendCloseTag(parameters.mXMLInfoTagName)
                    .appendCloseTag("updates")

                // Assumes the server gives each sent item one new USN: a reached count of 100 with
                // 5 items expects 105.
                val expectedUpdateCount = mUpdateCount + list.size
                mUpdateCount = expectedUpdateCount
                val result = closeXML(xml)
                mLastSyncResponse = getResultXML(this, appConstants.connectUtilAppName, prefs, result, parameters)
                if (!mLastSyncResponse.isError) {
                    mProgress += list.size
                    sendProgressUpdate()

                    writeToLog("Update sent for: " + CLZStringUtils.concat(list, ", "))
                    val syncMeta = SyncMeta.parseSyncMeta(mLastSyncResponse.result)
                    mUpdateCount = syncMeta.updateCount
                    // If the server reports 107 instead, the incremental USN becomes 105 - (5 + 1)
                    // = 99. Only the first mismatch of the run is recorded.
                    if ((syncMeta.updateCount != expectedUpdateCount) && (mIncrementalSyncFromUSN == -1)) {
                        val newIncrementalUSN = expectedUpdateCount - (list.size + 1)
                        mIncrementalSyncFromUSN = newIncrementalUSN
                        writeToLog("Expected update count mismatch, getting items from USN: $newIncrementalUSN")
                    }

                    // Box set cover paths already handled in this batch, so shared covers are sent once
                    val alreadyProcessedCovers: MutableSet<String> = LinkedHashSet()

                    // The response lists the updated items under data/info/list/item with their
                    // hash and the server's cover file sizes. Each item is confirmed to the
                    // delegate and its covers are checked.
                    val vtdNav = VTDHelp.navigatorInRootForXMLString(mLastSyncResponse.result)
                    if (VTDHelp.toFC(vtdNav, "data")
                        && VTDHelp.toFC(vtdNav, parameters.mXMLInfoTagName)
                        && VTDHelp.toFC(vtdNav, parameters.mXMLListTagName)
                        && VTDHelp.toFC(vtdNav, parameters.mXMLTagName)
                    ) {
                        do {
                            val bookMark = BookMark(vtdNav)
                            val hash = VTDHelp.textForTag(vtdNav, "hash")
                            // The hash is the item's guid, and the item must still be in the
                            // database or !! throws.
                            val syncableItem = mSyncServiceDataDelegate.getSyncableItemForGUID(hash)!!
                            val collectible = syncableItem as Collectible

                            // Marks the item clean with the server's update count before any cover
                            // upload.
                            mSyncServiceDataDelegate.serverDidUpdate(syncableItem, syncMeta)

                            // Front cover; sizes within 2 bytes of the server's count as the same file
                            val frontCoverFileSize = FilePathHelper.fileSize(collectible.getCloudV2CoverPath())
                            val serverFrontCoverLargeSize = VTDHelp.intForTag(vtdNav, "coverfrontfilesizelarge").toLong()
                            val serverFrontCoverSize = VTDHelp.intForTag(vtdNav, "coverfrontfilesize").toLong()
                            val serverHasDefaultFrontCover = !TextUtils.isEmpty(VTDHelp.textForTag(vtdNav, "coverfrontdefault"))
                            val hasFrontCoverFile = frontCoverFileSize > 0L
                            val hasCustomFrontCover = collectible.getCloudV2HasCustomCover()
                            val sameAsServerLargeFrontCover = Math.abs(frontCoverFileSize - serverFrontCoverLargeSize) <= 2L
                            val sameAsServerFrontCover = Math.abs(frontCoverFileSize - serverFrontCoverSize) <= 2L
                            // Only a custom front cover whose local file exists and differs by
                            // more than 2 bytes from both server sizes is sent. A local size of
                            // 10240 against server sizes 10241 and 5000 counts as the same file
                            // and is skipped; against 9000 and 5000 it is sent.
                            if (hasCustomFrontCover && hasFrontCoverFile && !sameAsServerLargeFrontCover && !sameAsServerFrontCover) {
                                val coverXml = xmlMeta("uploadcover", parameters)
                                coverXml.appendOpenTag(parameters.mXMLInfoTagName)
                                coverXml.appendOpenTag(parameters.mXMLListTagName)
                                coverXml.appendOpenTag(parameters.mXMLTagName)
                                coverXml.appendWithTagName("front", "covertype")
                                coverXml.appendWithTagName(hash, "hash")
                                coverXml.appendCloseTag(parameters.mXMLTagName)
                                coverXml.appendCloseTag(parameters.mXMLListTagName)
                                coverXml.appendCloseTag(parameters.mXMLInfoTagName)
                                // Each cover upload is expected to raise the update count by one:
                                // a reached count of 300 expects 301. If the server answers 303,
                                // the incremental USN becomes 301 - 2 = 299.
                                val expectedCoverUpdateCount = mUpdateCount + 1
                                val bytes = File(collectible.frontCoverLargePath!!).readBytes()
                                val mimeType = MimeUtil.getMimeTypeForFilePath(collectible.frontCoverLargePath!!)
                                // With an ImageUpload, mangledQuery sends the cover bytes along
                                // with the request XML, using the given MIME type and field names.
                                val coverResponse = QueryExecutor.mangledQuery(
                                    this, appConstants.connectUtilAppName, prefs, parameters.mSyncURL, closeXML(coverXml),
                                    SyncResponseParser(), QueryExecutor.ImageUpload(bytes, mimeType, "picturefile", "filenme")
                                )
                                if (!coverResponse.isError) {
                                    val coverSyncMeta = SyncMeta.parseSyncMeta(coverResponse.result)
                                    writeToLog("Cover sent for: $hash")
                                    // The count from the cover response becomes the reached count,
                                    // as with the item response.
                                    mUpdateCount = coverSyncMeta.updateCount
                                    if (expectedCoverUpdateCount != coverSyncMeta.updateCount && mIncrementalSyncFromUSN == -1) {
                                        val newIncrementalUSN = expectedCoverUpdateCount - 2
                                        mIncrementalSyncFromUSN = newIncrementalUSN
                                        writeToLog("Expected update count mismatch, getting items from USN: $newIncrementalUSN")
                                    }
                                    mSyncServiceDataDelegate.serverDidReceiveCover(CoverUploadType.FRONT, syncableItem, coverSyncMeta)
                                } else {
                                    // On failure the delegate keeps the item dirty, and the loop
                                    // goes on with the next cover.
                                    mSyncServiceDataDelegate.didReceiveErrorWhileUploadingCover(syncableItem, coverResponse.responseMessage)
                                }
                            }

                            // Back cover
                            val hasCustomBackCover = collectible.getCloudV2HasCustomBackCover()
                            val backCoverFileSize = FilePathHelper.fileSize(collectible.getCloudV2BackCoverPath())
                            val hasBackCoverFile = backCoverFileSize > 0L
                            val serverBackCoverLargeSize = VTDHelp.intForTag(vtdNav, "coverbackfilesizelarge").toLong()
                            val serverBackCoverSize = VTDHelp.intForTag(vtdNav, "coverbackfilesize").toLong()
                            val sameAsServerLargeBackCover = Math.abs(backCoverFileSize - serverBackCoverLargeSize) <= 2L
                            val sameAsServerBackCover = Math.abs(backCoverFileSize - serverBackCoverSize) <= 2L
                            val serverHasDefaultBackCover = !TextUtils.isEmpty(VTDHelp.textForTag(vtdNav, "coverbackdefault"))
                            // Same rule as for the front cover, applied to the back cover file and
                            // the server's back cover sizes.
                            if (hasCustomBackCover && hasBackCoverFile && !sameAsServerLargeBackCover && !sameAsServerBackCover) {
                                val coverXml = xmlMeta("uploadcover", parameters)
                                coverXml.appendOpenTag(parameters.mXMLInfoTagName)
                                coverXml.appendOpenTag(parameters.mXMLListTagName)
                                coverXml.appendOpenTag(parameters.mXMLTagName)
                                coverXml.appendWithTagName("back", "covertype")
                                coverXml.appendWithTagName(hash, "hash")
                                coverXml.appendCloseTag(parameters.mXMLTagName)
                                coverXml.appendCloseTag(parameters.mXMLListTagName)
                                coverXml.appendCloseTag(parameters.mXMLInfoTagName)
                                val expectedCoverUpdateCount = mUpdateCount + 1
                                val bytes = File(collectible.backCoverPath!!).readBytes()
                                val mimeType = MimeUtil.getMimeTypeForFilePath(collectible.backCoverPath!!)
                                val coverResponse = QueryExecutor.mangledQuery(
                                    this, appConstants.connectUtilAppName, prefs, parameters.mSyncURL, closeXML(coverXml),
                                    SyncResponseParser(), QueryExecutor.ImageUpload(bytes, mimeType, "picturefile", "filenme")
                                )
                                if (!coverResponse.isError) {
                                    val coverSyncMeta = SyncMeta.parseSyncMeta(coverResponse.result)
                                    writeToLog("Cover sent for: $hash")
                                    mUpdateCount = coverSyncMeta.updateCount
                                    if (expectedCoverUpdateCount != coverSyncMeta.updateCount && mIncrementalSyncFromUSN == -1) {
                                        val newIncrementalUSN = expectedCoverUpdateCount - 2
                                        mIncrementalSyncFromUSN = newIncrementalUSN
                                        writeToLog("Expected update count mismatch, getting items from USN: $newIncrementalUSN")
                                    }
                                    mSyncServiceDataDelegate.serverDidReceiveCover(CoverUploadType.BACK, syncableItem, coverSyncMeta)
                                } else {
                                    mSyncServiceDataDelegate.didReceiveErrorWhileUploadingCover(syncableItem, coverResponse.responseMessage)
                                }
                            }

                            // Box set front cover
                            bookMark.setCursorPosition()
                            // The cursor was reset to the item just above, because the box set
                            // sizes are read from the item's boxset child and toFC must start at
                            // the item element.
                            val hasCustomBoxSetFrontCover = syncableItem.cloudV2HasCustomBoxSetCover
                            val serverBoxSetFrontCoverSize: Long
                            val serverBoxSetFrontCoverLargeSize: Long
                            // Without a boxset element both server sizes are 0, so any local file
                            // larger than 2 bytes counts as different.
                            if (VTDHelp.toFC(vtdNav, "boxset")) {
                                serverBoxSetFrontCoverSize = VTDHelp.intForTag(vtdNav, "coverfrontfilesize").toLong()
                                serverBoxSetFrontCoverLargeSize = VTDHelp.intForTag(vtdNav, "coverfrontfilesizelarge").toLong()
                            } else {
                                serverBoxSetFrontCoverSize = 0L
                                serverBoxSetFrontCoverLargeSize = 0L
                            }
                            // Back at the item element, so the reads that follow start from there.
                            bookMark.setCursorPosition()
                            val boxSetFrontCoverFile = if (collectible.getBoxSetFrontCoverPath(filePathHelper) != null) {
                                File(collectible.getBoxSetFrontCoverPath(filePathHelper))
                            } else {
                                null
                            }
                            val boxSetFrontCoverFileSize = if (boxSetFrontCoverFile != null && boxSetFrontCoverFile.exists()) {
                                FileUtils.sizeOf(boxSetFrontCoverFile)
                            } else {
                                0L
                            }
                            // Counts as the same file when the local size is within 2 bytes of
                            // either server size; a missing local file of size 0 against server
                            // sizes of 0 also counts as the same.
                            val sameAsServerBoxSetFrontCover = !(Math.abs(boxSetFrontCoverFileSize - serverBoxSetFrontCoverSize) > 2L
                                    && Math.abs(boxSetFrontCoverFileSize - serverBoxSetFrontCoverLargeSize) > 2L)
                            val hasBoxSetFrontCoverFile = boxSetFrontCoverFileSize > 0L
                            // A box set cover shared by several items in this batch is sent at
                            // most once: after the first attempt its path is stored below, whether
                            // or not the upload succeeded.
                            if (!alreadyProcessedCovers.contains(collectible.getBoxSetFrontCoverPath(filePathHelper))
                                && hasBoxSetFrontCoverFile && hasCustomBoxSetFrontCover && !sameAsServerBoxSetFrontCover
                            ) {
                                val coverXml = xmlMeta("uploadcover", parameters)
                                coverXml.appendOpenTag(parameters.mXMLInfoTagName)
                                coverXml.appendOpenTag(parameters.mXMLListTagName)
                                coverXml.appendOpenTag(parameters.mXMLTagName)
                                coverXml.appendWithTagName(hash, "hash")
                                coverXml.appendWithTagName("boxsetfront", "covertype")
                                coverXml.appendCloseTag(parameters.mXMLTagName)
                                coverXml.appendCloseTag(parameters.mXMLListTagName)
                                coverXml.appendCloseTag(parameters.mXMLInfoTagName)
                                val expectedCoverUpdateCount = mUpdateCount + 1
                                val bytes = File(collectible.getBoxSetFrontCoverPath(filePathHelper)!!).readBytes()
                                val mimeType = MimeUtil.getMimeTypeForFilePath(collectible.getBoxSetFrontCoverPath(filePathHelper)!!)
                                val coverResponse = QueryExecutor.mangledQuery(
                                    this, appConstants.connectUtilAppName, prefs, parameters.mSyncURL, closeXML(coverXml),
                                    SyncResponseParser(), QueryExecutor.ImageUpload(bytes, mimeType, "picturefile", "filenme")
                                )
                                if (!coverResponse.isError) {
                                    val coverSyncMeta = SyncMeta.parseSyncMeta(coverResponse.result)
                                    writeToLog("Cover sent for: $hash")
                                    mUpdateCount = coverSyncMeta.updateCount
                                    if (expectedCoverUpdateCount != coverSyncMeta.updateCount && mIncrementalSyncFromUSN == -1) {
                                        val newIncrementalUSN = expectedCoverUpdateCount - 2
                                        mIncrementalSyncFromUSN = newIncrementalUSN
                                        writeToLog("Expected update count mismatch, getting items from USN: $newIncrementalUSN")
                                    }
                                    mSyncServiceDataDelegate.serverDidReceiveCover(CoverUploadType.BOXSET_FRONT, syncableItem, coverSyncMeta)
                                } else {
                                    mSyncServiceDataDelegate.didReceiveErrorWhileUploadingCover(syncableItem, coverResponse.responseMessage)
                                }
                                val boxSetFrontCoverPath = collectible.getBoxSetFrontCoverPath(filePathHelper)
                                // Null or empty paths are not stored.
                                if (boxSetFrontCoverPath != null && boxSetFrontCoverPath.isNotEmpty()) {
                                    alreadyProcessedCovers.add(boxSetFrontCoverPath)
                                }
                            }

                            // Box set back cover
                            bookMark.setCursorPosition()
                            val hasCustomBoxSetBackCover = syncableItem.cloudV2HasCustomBoxSetBackCover
                            val serverBoxSetBackCoverSize: Long
                            val serverBoxSetBackCoverLargeSize: Long
                            // Same steps as for the box set front cover, using the back cover
                            // sizes of the boxset element.
                            if (VTDHelp.toFC(vtdNav, "boxset")) {
                                serverBoxSetBackCoverSize = VTDHelp.intForTag(vtdNav, "coverbackfilesize").toLong()
                                serverBoxSetBackCoverLargeSize = VTDHelp.intForTag(vtdNav, "coverbackfilesizelarge").toLong()
                            } else {
                                serverBoxSetBackCoverSize = 0L
                                serverBoxSetBackCoverLargeSize = 0L
                            }
                            bookMark.setCursorPosition()
                            val boxSetBackCoverFile = if (collectible.getBoxSetBackCoverPath(filePathHelper) != null) {
                                File(collectible.getBoxSetBackCoverPath(filePathHelper))
                            } else {
                                null
                            }
                            val boxSetBackCoverFileSize = if (boxSetBackCoverFile != null && boxSetBackCoverFile.exists()) {
                                FileUtils.sizeOf(boxSetBackCoverFile)
                            } else {
                                0L
                            }
                            val sameAsServerBoxSetBackCover = !(Math.abs(boxSetBackCoverFileSize - serverBoxSetBackCoverSize) > 2L
                                    && Math.abs(boxSetBackCoverFileSize - serverBoxSetBackCoverLargeSize) > 2L)
                            val hasBoxSetBackCoverFile = boxSetBackCoverFileSize > 0L
                            // The back box set cover also goes through the shared path set, so a
                            // path sent once in this batch is skipped for later items.
                            if (!alreadyProcessedCovers.contains(collectible.getBoxSetBackCoverPath(filePathHelper))
                                && hasBoxSetBackCoverFile && hasCustomBoxSetBackCover && !sameAsServerBoxSetBackCover
                            ) {
                                val coverXml = xmlMeta("uploadcover", parameters)
                                coverXml.appendOpenTag(parameters.mXMLInfoTagName)
                                coverXml.appendOpenTag(parameters.mXMLListTagName)
                                coverXml.appendOpenTag(parameters.mXMLTagName)
                                coverXml.appendWithTagName(hash, "hash")
                                coverXml.appendWithTagName("boxsetback", "covertype")
                                coverXml.appendCloseTag(parameters.mXMLTagName)
                                coverXml.appendCloseTag(parameters.mXMLListTagName)
                                coverXml.appendCloseTag(parameters.mXMLInfoTagName)
                                val expectedCoverUpdateCount = mUpdateCount + 1
                                val bytes = File(collectible.getBoxSetBackCoverPath(filePathHelper)!!).readBytes()
                                val mimeType = MimeUtil.getMimeTypeForFilePath(collectible.getBoxSetBackCoverPath(filePathHelper)!!)
                                val coverResponse = QueryExecutor.mangledQuery(
                                    this, appConstants.connectUtilAppName, prefs, parameters.mSyncURL, closeXML(coverXml),
                                    SyncResponseParser(), QueryExecutor.ImageUpload(bytes, mimeType, "picturefile", "filenme")
                                )
                                if (!coverResponse.isError) {
                                    val coverSyncMeta = SyncMeta.parseSyncMeta(coverResponse.result)
                                    writeToLog("Cover sent for: $hash")
                                    mUpdateCount = coverSyncMeta.updateCount
                                    if (expectedCoverUpdateCount != coverSyncMeta.updateCount && mIncrementalSyncFromUSN == -1) {
                                        val newIncrementalUSN = expectedCoverUpdateCount - 2
                                        mIncrementalSyncFromUSN = newIncrementalUSN
                                        writeToLog("Expected update count mismatch, getting items from USN: $newIncrementalUSN")
                                    }
                                    mSyncServiceDataDelegate.serverDidReceiveCover(CoverUploadType.BOXSET_BACK, syncableItem, coverSyncMeta)
                                } else {
                                    mSyncServiceDataDelegate.didReceiveErrorWhileUploadingCover(syncableItem, coverResponse.responseMessage)
                                }
                                val boxSetBackCoverPath = collectible.getBoxSetBackCoverPath(filePathHelper)
                                if (boxSetBackCoverPath != null && boxSetBackCoverPath.isNotEmpty()) {
                                    alreadyProcessedCovers.add(boxSetBackCoverPath)
                                }
                            }

                            // Returns to the item element so that toNextSibling moves to the next
                            // updated item.
                            bookMark.setCursorPosition()
                        } while (VTDHelp.toNextSibling(vtdNav))
                    }
                } else {
                    // The error stays in mLastSyncResponse, so the loop ends at the check on its
                    // next pass.
                    Log.d("CloudV2SyncService", "Error for request:\n$result")
                }
            }
        }

        // An error or cancel from any stage skips the deletes.
        if (mLastSyncResponse.isError || isCancelled) {
            finishUp()

            return
        }

        // Local deletion records waiting to be sent; with none, the sync is complete.
        val deletedGUIDs = mSyncServiceDataDelegate.deletedGUIDs
        if (deletedGUIDs.isEmpty()) {
            finishUp()
            return
        }

        // Partitioned like the updates: by the server's delete chunk size unless one item per
        // request is asked for.
        val listOfLists = if (oneItemPerSend) {
            ListUtils.partition(deletedGUIDs, 1)
        } else {
            ListUtils.partition(deletedGUIDs, mLastSycStateData!!.upDeleteChunkSize)
        }

        for (list in listOfLists) {
            if (isCancelled || mLastSyncResponse.isError) {
                break
            }

            // Posted before each delete request, and again after it below.
            sendProgressUpdate()

            val xml = xmlMeta("delete", parameters)
            xml.appendOpenTag("deletes")
                .appendOpenTag(parameters.mXMLInfoTagName)
                .appendOpenTag(parameters.mXMLListTagName)

            // Each guid is sent as the hash element of one item element.
            for (item in list) {
                xml.appendOpenTag(parameters.mXMLTagName)
                    .appendOpenTag("hash")
                    .append(item)
                    .appendCloseTag("hash")
                    .appendCloseTag(parameters.mXMLTagName)
            }

            xml.appendCloseTag(parameters.mXMLListTagName)
                .appendCloseTag(parameters.mXMLInfoTagName)
                .appendCloseTag("deletes")

            val result = closeXML(xml)
            mLastSyncResponse = getResultXML(this, appConstants.connectUtilAppName, prefs, result, parameters)
            writeToLog("Deletes sent for: " + StringUtils.join(list, ", "))
            // Progress counts the chunk whether or not the request succeeded.
            mProgress += list.size
            sendProgressUpdate()

            if (!mLastSyncResponse.isError) {
                val syncMeta = SyncMeta.parseSyncMeta(mLastSyncResponse.result)
                // On success each guid's deletion record is removed and the server's state is
                // saved, one call per guid with the same meta.
                for (guid in list) {
                    mSyncServiceDataDelegate.serverDidDelete(guid ?: "", syncMeta)
                }
            } else {
                Log.d("CloudV2SyncService", "Error for request:\n$result")
            }
        }

        finishUp()
    }

    /**
     * Receives a fast sync state together with the response it came from.
     */
    interface FastSyncStateCallback {
        fun callback(fastSyncStateData: FastSyncStateData, clzResponse: CLZResponse)
    }

    /**
     * Result of getSyncStateAnalysis.
     */
    enum class SyncState {
        DIFFERENT_ACCOUNT,
        FIRST_TIME_SYNC,
        OLD_PROTOCOL,
        CLOUD_RESET,
        OK;
    }

    /**
     * Sync state read from the server's meta element: update and clear counts, server time, the
     * time before which a full sync is needed, dynamic chunk sizes, UDF update count and user id.
     * Fields keep their defaults (0, false, null) when the XML cannot be parsed or has no meta. A
     * NavException part way through leaves only the fields read so far.
     */
    open class FastSyncStateData {
        val response: CLZResponse
        var time: Date? = null
        var updateCount: Int
        var fullSyncBefore: Date? = null
        var isCleared: Boolean
        var clearCount: Int
        var downChunkSize: Int
        var upChangeChunkSize: Int
        var upDeleteChunkSize: Int
        var udfUpdateCount: Int
        var userID: String? = null

        constructor(xml: String?, response: CLZResponse) {
            updateCount = 0
            isCleared = false
            clearCount = 0
            downChunkSize = 0
            upChangeChunkSize = 0
            upDeleteChunkSize = 0
            udfUpdateCount = 0
            this.response = response
            val bookMark = VTDHelp.rootBookmarkForXMLString(xml)
            if (bookMark != null) {
                val nav = VTDHelp.getNavigatorAtBookMark(bookMark)
                try {
                    // meta is looked for as a direct child of the root, and user as a child of
                    // meta.
                    if (nav.toElement(VTDNav.FIRST_CHILD, "meta")) {
                        this.time = parseServerDate(VTDHelp.textForTag(nav, "time"))
                        this.updateCount = VTDHelp.intForTag(nav, "updatecount")
                        this.fullSyncBefore =
                            parseServerDate(VTDHelp.textForTag(nav, "fullsyncbefore"))

                        this.isCleared = VTDHelp.boolForTag(nav, "iscleared")
                        this.clearCount = VTDHelp.intForTag(nav, "clearcount")
                        // Chunk sizes chosen by the server: the down size is the max of each chunk
                        // request, and the up sizes partition the updates and the deletes.
                        this.downChunkSize = VTDHelp.intForTag(nav, "sizechunkdynamic")
                        this.upChangeChunkSize = VTDHelp.intForTag(nav, "sizeupdatesdynamic")
                        this.upDeleteChunkSize = VTDHelp.intForTag(nav, "sizedeletesdynamic")
                        this.udfUpdateCount = VTDHelp.intForTag(nav, "udfupdatecount")

                        if (nav.toElement(VTDNav.FIRST_CHILD, "user")) {
                            this.userID = VTDHelp.textForTag(nav, "id")
                        }
                    }
                } catch (e: NavException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Volatile because the sync coroutine reads and writes these flags while other threads call
     * start and cancel; only this class sets them.
     */
    @Volatile
    var isRunning: Boolean = false
        private set
    @Volatile
    var isCancelled: Boolean = false
        private set

    /**
     * Called from onCreate, before any client can bind and start a sync.
     */
    abstract fun initCoverDownloadDelegate()

    fun addSyncServiceListener(listener: SyncServiceListener) {
        // Listeners are kept in a HashSet, so adding the same listener twice keeps one entry.
        mSyncServiceListeners.add(listener)
    }

    /**
     * Accepts null: the cast lets remove be called with a null value, which matches no listener.
     */
    fun removeSyncServiceListener(listener: SyncServiceListener?) {
        @Suppress("UNCHECKED_CAST")
        (mSyncServiceListeners as MutableCollection<SyncServiceListener?>).remove(listener)
    }

    /**
     * Runs update for every listener on the main thread, whatever thread the caller is on.
     */
    fun callOnListeners(update: (SyncServiceListener) -> Unit) {
        this.mMainThreadHandler.post {
            mSyncServiceListeners.forEach(update)
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The subclass sets up its cover download delegate once per service instance.
        this.initCoverDownloadDelegate()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling the scope cancels a running sync coroutine at its next suspension point.
        this.serviceScope.cancel()
    }

    override fun onBind(intent: Intent): IBinder {
        // Every bind gets the same binder instance.
        return mBinder
    }

    /**
     * While a sync runs, a non-null callback is queued and cancellation is only flagged.
     * Otherwise the callback fires at once on the caller's thread.
     */
    fun cancel(cancelsSilently: Boolean, callback: SyncCancelCallback?) {
        if (isRunning) {
            callback?.let { mSyncCancelCallbacks.add(it) }

            // Overwrites an earlier value, so the last cancel before finishUp decides whether the
            // outcome is reported.
            mCancelsSilently = cancelsSilently

            // Only sets the flag; the running steps stop at their next check.
            this.cancel()
        } else {
            callback?.callback()
        }
    }

    fun cancel() {
        // Steps test the flag between items, chunks and requests, so a request already sent still
        // completes.
        isCancelled = true
    }

    /**
     * Clears the flag without touching a running sync; start clears it as well.
     */
    fun resetCancelled() {
        isCancelled = false
    }

    /**
     * Starts a sync unless one is running; a call during a running sync is ignored. It resets the
     * per-run counters, flags and progress maximum, calls syncServiceWillSync on the calling
     * thread, enables the lookup item cache until finishUp, and runs getChanges on serviceScope.
     * shortChunks also makes uploads one item per request, and ignoreRemoteDeletes marks an
     * initial sync.
     */
    fun start(syncParameters: SyncParameters, shortChunks: Boolean, license: License, ignoreRemoteDeletes: Boolean) {
        if (mSyncServiceDataDelegate == null || isRunning) {
            return
        }
        this.license = license
        localChangesProcessed = 0
        remoteChangesProcessed = 0
        isCancelled = false
        mCancelsSilently = false
        isRunning = true
        mProgress = 0
        mMaxProgress = 0
        // The progress maximum starts with the local work: dirty items to upload plus deletions to
        // send.
        mMaxProgress = mSyncServiceDataDelegate.dirtyGUIDs.size
        mMaxProgress += mSyncServiceDataDelegate.deletedGUIDs.size
        mLastSyncResponse = CLZResponse.genericSuccessfulResponse()
        for (listener in mSyncServiceListeners) {
            listener.syncServiceWillSync(this)
        }
        database.helper.enableLookupItemCache()
        // Runs on Dispatchers.Default through serviceScope; start returns at once.
        serviceScope.launch {
            getChanges(appConstants.connectUtilAppName, prefs, syncParameters, shortChunks, ignoreRemoteDeletes)
        }
    }

    // Logging is disabled.
    private fun writeToLog(message: String) {
    }

    /**
     * Finds the first item element under coredata/info/list/item of a downloaded item, or returns
     * null when any level is missing. It moves the navigator obtained for xmlBookmark, and
     * addLocal resets the item's bookmark afterwards.
     */
    open fun getCoreDataBookMark(xmlBookmark: BookMark, syncParameters: SyncParameters): BookMark? {
        val nav = VTDHelp.getNavigatorAtBookMark(xmlBookmark)

        if (VTDHelp.toFC(nav, "coredata") &&
            VTDHelp.toFC(nav, syncParameters.mXMLInfoTagName) &&
            VTDHelp.toFC(nav, syncParameters.mXMLListTagName) &&
            VTDHelp.toFC(nav, syncParameters.mXMLTagName)
        ) {
            return BookMark(nav)
        } else {
            return null
        }
    }

    /**
     * Supplies the parser of core cover URLs that addLocal uses.
     */
    abstract fun getCoverDownloadDelegate(): CoverDownloadDelegate

    /**
     * Builds a cover download request for the given URL. addLocal passes the core front cover
     * timestamp as id for the front cover and 0 for the back cover.
     */
    abstract fun getNewCoverRequest(
        server: String,
        coverType: CoverType,
        id: Long,
        collectible: Collectible
    ): LazyCoverLoader.CoverRequest

    /**
     * addLocal calls this after the item is saved and its front and back cover requests are
     * queued.
     */
    abstract fun processBoxSetCovers(collectible: Collectible, syncItem: SyncItem)

    /**
     * Appends extra elements to each getsyncchunk request before closeXML.
     */
    abstract fun appendAdditionalGetChunkXml(xmlStringBuilder: XMLStringBuilder)

    /**
     * Settings for applying core data; addLocal asks for ADD_FROM_SYNC with afterFull set to true.
     */
    abstract fun getCoreUpdateSettings(
        updateFromCoreType: Collectible.UpdateFromCoreType,
        afterFull: Boolean
    ): CoreUpdateSettings

    /**
     * Path followed from the root of a getudf response to reach the definitions element.
     */
    abstract val udfDefinitionXmlPath: String

    companion object {
        /**
         * Removes characters not allowed in XML 1.0, sends the request to the sync URL, and lets
         * SyncResponseParser turn the answer into the response.
         */
        private suspend fun getResultXML(context: Context, appName: String, prefs: Prefs, xml: String?, syncParameters: SyncParameters): CLZResponse {
            var xml = xml
            xml = CLZStringUtils.stripIllegalCharactersForXml10(xml)

            return QueryExecutor.mangledQuery(context, appName, prefs, syncParameters.mSyncURL, xml!!, SyncResponseParser())
        }

        /**
         * Parses times of the form yyyy-MM-dd HH:mm:ss in the default time zone; text that does
         * not match gives null after the stack trace is printed. A new formatter is made for each
         * call, so concurrent callers never share one SimpleDateFormat.
         */
        private fun parseServerDate(serverDate: String?): Date? {
            val dateFormatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            try {
                return dateFormatter.parse(serverDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Empty text for a missing date, otherwise the result of Date.toString.
         */
        private fun timeToString(date: Date?): String {
            if (date == null) {
                return ""
            } else {
                return date.toString()
            }
        }

        // Closes the data and renvinia elements opened by xmlMeta, so every request must start
        // with xmlMeta and end here.
        fun closeXML(xmlStringBuilder: XMLStringBuilder): String {
            return xmlStringBuilder.append("</data></renvinia>").toString()
        }

        /**
         * Asks for the fast sync state after the saved update count. The fields stay at their
         * defaults when the request fails, and the response is kept on the result for the caller
         * to check.
         */
        @JvmStatic
        suspend fun getFastSyncState(context: Context, appName: String, prefs: Prefs, syncParameters: SyncParameters): FastSyncStateData {
            val xmlStringBuilder = xmlMeta("getfastsyncstate", syncParameters)
            xmlStringBuilder.appendWithTagName(syncParameters.mLastUpdateCount, "afterusn")
            val xml = closeXML(xmlStringBuilder)

            val response = getResultXML(context, appName, prefs, xml, syncParameters)
            return FastSyncStateData(response.result, response)
        }

        /**
         * Like getFastSyncState, but the result also reads total, updates and deletes; getChanges
         * starts each sync with it.
         */
        @JvmStatic
        suspend fun getSyncState(context: Context, appName: String, prefs: Prefs, syncParameters: SyncParameters): SyncStateData {
            val xmlStringBuilder = xmlMeta("getsyncstate", syncParameters)
            xmlStringBuilder.appendWithTagName(syncParameters.mLastUpdateCount, "afterusn")
            val xml = closeXML(xmlStringBuilder)

            val response = getResultXML(context, appName, prefs, xml, syncParameters)
            return SyncStateData(response.result, response)
        }

        /**
         * Checks run in this order, and the first match wins. A saved user id that differs,
         * ignoring case, from the server's while the server count is above 0 gives
         * DIFFERENT_ACCOUNT; an empty saved id skips that check. A saved count of -1 gives
         * FIRST_TIME_SYNC when the server count is 0 and OLD_PROTOCOL when it is above 0, for
         * example 57. A saved clear count of 2 against a server clear count of 3 gives
         * CLOUD_RESET; a saved clear count of 0 never does.
         */
        fun getSyncStateAnalysis(
            userID: String?,
            lastUpdateCount: Int,
            lastClearCount: Int,
            fastSyncStateData: FastSyncStateData
        ): SyncState {
            if (StringUtils.isNotEmpty(userID) &&
                !CLZStringUtils.equalsCaseInsensitive(userID, fastSyncStateData.userID) &&
                fastSyncStateData.updateCount > 0
            ) {
                return SyncState.DIFFERENT_ACCOUNT
            }
            if (lastUpdateCount == -1 && fastSyncStateData.updateCount == 0) {
                return SyncState.FIRST_TIME_SYNC
            }
            if (lastUpdateCount == -1 && fastSyncStateData.updateCount > 0) {
                return SyncState.OLD_PROTOCOL
            }
            if (lastClearCount > 0 && lastClearCount < fastSyncStateData.clearCount) {
                return SyncState.CLOUD_RESET
            }
            return SyncState.OK
        }

        /**
         * Sends a reset request that carries only the meta part.
         */
        suspend fun resetCLZCloudDBWithParameters(context: Context, appName: String, prefs: Prefs, syncParameters: SyncParameters): CLZResponse {
            return getResultXML(context, appName, prefs, closeXML(xmlMeta("reset", syncParameters)), syncParameters)
        }

        /**
         * Starts every request with the XML declaration and the renvinia root. The meta element
         * holds action, app version, dataset version, core data revision, os and an empty user
         * element, and an open data element follows. The caller appends the payload and must close
         * it with closeXML; syncParameters must not be null.
         */
        fun xmlMeta(action: String?, syncParameters: SyncParameters?): XMLStringBuilder {
            val xmlStringBuilder = XMLStringBuilder()
            xmlStringBuilder.appendDeclaration()
            xmlStringBuilder.append("<renvinia>")
            xmlStringBuilder.append("<meta>")
            xmlStringBuilder.appendWithTagName(action, "action")
            xmlStringBuilder.appendWithTagName(syncParameters!!.mAppVersion, "appversion")
            xmlStringBuilder.appendWithTagName(syncParameters.mDatasetVersion, "datasetversion")
            xmlStringBuilder.appendWithTagName(syncParameters.mCoreDataRevision, "coredatarevision")
            xmlStringBuilder.appendWithTagName("android", "os")
            xmlStringBuilder.append("<user>")
            xmlStringBuilder.append("</user>")
            xmlStringBuilder.append("</meta>")
            xmlStringBuilder.append("<data>")
            return xmlStringBuilder
        }
    }

    /**
     * Receives a full sync state together with the response it came from.
     */
    interface SyncStateCallback {
        fun callback(state: SyncStateData, response: CLZResponse)
    }

    /**
     * Receives the sync's lifecycle, progress and per-item events. The service posts most of these
     * calls to the main thread. syncServiceWillSync comes from start on its own thread, and
     * notifyLocalUdfUpdated and notifyConflictResolved call on their caller's thread.
     */
    interface SyncServiceListener {
        fun syncServiceWillSync(service: CloudSyncService)
        fun syncServiceDidSync(service: CloudSyncService)
        fun syncServiceDidStopWithError(service: CloudSyncService, response: CLZResponse)
        fun syncServiceDidCancel(service: CloudSyncService)
        fun syncServiceDidUpdateProgress(
            service: CloudSyncService,
            message: String,
            current: Int,
            total: Int
        )

        fun additionalLog(service: CloudSyncService, message: String)
        fun didAddLocal(service: CloudSyncService, collectible: Collectible)
        fun didUpdateLocal(service: CloudSyncService, collectible: Collectible)
        fun didEncounterConflict(service: CloudSyncService, collectible: Collectible)
        fun didDeleteLocal(service: CloudSyncService, guid: String)
        fun didResolveConflictUdf(service: CloudSyncService)
        fun didUploadCover(service: CloudSyncService, collectible: Collectible, type: CoverUploadType)
        fun didFailOnUploadingCover(service: CloudSyncService, guid: String?, collectible: Collectible)

        fun didAddRemote(service: CloudSyncService, collectible: Collectible)
        fun didDeleteRemote(service: CloudSyncService, guid: String)
        fun didUpdateLocalUdf(service: CloudSyncService)
        fun didUpdateRemoteUdf(service: CloudSyncService)

        /**
         * UDF definition sync steps. By default each one is written to the sync log, and the end of
         * a sync reports the local UDF update or the resolved conflict.
         */
        fun udfSyncStarted(service: CloudSyncService) {
            service.logCustomFieldsChanged(service, this)
        }

        fun removingRemoteUdf(service: CloudSyncService, customField: UdfDefinitionBase) {
            service.logCustomFieldRemoved(service, customField, this)
        }

        fun updatingRemoteUdf(service: CloudSyncService, customField: SyncUdfDefinition) {
            service.logCustomFieldUpdated(service, customField, this)
        }

        fun addingRemoteUdf(service: CloudSyncService, customField: SyncUdfDefinition) {
            service.logCustomFieldAdded(service, customField, this)
        }

        /**
         * Writes the header change straight to additionalLog.
         */
        fun udfCustomNameChanged(service: CloudSyncService, customName: String?) {
            additionalLog(service, "Custom Fields Header modified: " + customName)
        }

        fun udfSyncFinished(service: CloudSyncService) {
            didUpdateLocalUdf(service)
        }

        fun dirtyUdfSyncStarted(service: CloudSyncService) {
            service.logCustomFieldConflict(service, this)
        }

        fun syncingDirtyRemoteUdf(service: CloudSyncService, customField: SyncUdfDefinition) {
            service.logNewCustomFieldAdded(service, customField, this)
        }

        fun dirtyUdfSyncFinished(service: CloudSyncService) {
            didResolveConflictUdf(service)
        }
    }

    /**
     * Subclasses must implement the five lifecycle and progress callbacks; every per-item, log and
     * UDF result callback is a no-op. The interface's default UDF step methods still write through
     * additionalLog, which does nothing here unless a subclass overrides it.
     */
    abstract class SimpleSyncServiceListener : SyncServiceListener {
        abstract override fun syncServiceWillSync(service: CloudSyncService)
        abstract override fun syncServiceDidSync(service: CloudSyncService)
        abstract override fun syncServiceDidStopWithError(service: CloudSyncService, response: CLZResponse)
        abstract override fun syncServiceDidCancel(service: CloudSyncService)
        abstract override fun syncServiceDidUpdateProgress(
            service: CloudSyncService,
            message: String,
            current: Int,
            total: Int
        )
        override fun didAddLocal(service: CloudSyncService, collectible: Collectible) {}
        override fun didUpdateLocal(service: CloudSyncService, collectible: Collectible) {}
        override fun didEncounterConflict(service: CloudSyncService, collectible: Collectible) {}
        override fun didDeleteLocal(service: CloudSyncService, guid: String) {}
        override fun didResolveConflictUdf(service: CloudSyncService) {}
        override fun didUploadCover(service: CloudSyncService, collectible: Collectible, type: CoverUploadType) {}
        override fun didFailOnUploadingCover(service: CloudSyncService, guid: String?, collectible: Collectible) {}
        override fun additionalLog(service: CloudSyncService, message: String) {}
        override fun didAddRemote(service: CloudSyncService, collectible: Collectible) {}
        override fun didDeleteRemote(service: CloudSyncService, guid: String) {}
        override fun didUpdateLocalUdf(service: CloudSyncService) {}
        override fun didUpdateRemoteUdf(service: CloudSyncService) {}
    }

    /**
     * Local side of the sync used by the service: the lists of guids waiting for upload and for
     * deletion, lookup by guid, applying downloaded items, and recording the server's answers to
     * uploads.
     */
    interface SyncServiceDataDelegate {
        suspend fun addLocal(item: SyncItem, meta: SyncMeta, parameters: SyncParameters)
        suspend fun updateLocal(item: SyncItem, meta: SyncMeta, parameters: SyncParameters)
        suspend fun deleteLocal(item: SyncItem, meta: SyncMeta, removeFromUDF: Boolean)
        suspend fun conflictLocal(item: SyncItem, meta: SyncMeta)
        suspend fun serverDidUpdate(item: SyncableItem, meta: SyncMeta)
        suspend fun serverDidDelete(guid: String?, meta: SyncMeta)
        suspend fun serverDidReceiveCover(type: CoverUploadType, item: SyncableItem, meta: SyncMeta)
        fun willSendAddEditToServer(item: SyncableItem)
        fun getSyncableItemForGUID(guid: String): SyncableItem?
        val deletedGUIDs: List<String>
        val dirtyGUIDs: List<String>
        suspend fun didReceiveErrorWhileUploadingCover(item: SyncableItem, guid: String?)
    }

    interface SyncQueryCallback {
        fun callback(xml: String?, response: CLZResponse)
    }

    /**
     * Per-sync settings: the server URL, saved update and clear counts, the XML tag names of the
     * info, list and item elements, and the versions sent in every request's meta.
     */
    data class SyncParameters(
        val mSyncURL: String,
        private val mLastSyncDate: Date?,
        val mLastUpdateCount: Int,
        val mXMLTagName: String,
        val mXMLListTagName: String,
        val mXMLInfoTagName: String,
        val mAppVersion: String?,
        private val mLastClearCount: Int,
        val mDatasetVersion: Int,
        val mCoreDataRevision: Int
    ) {
        /**
         * Reads the saved sync state from prefs and the rest from the app constants, with the app
         * version as a three-number string.
         */
        constructor(context: Context, prefs: Prefs, constants: AppConstants) : this(
            mSyncURL = constants.cloudV2SyncURL,
            mLastSyncDate = prefs.getLastSyncDate(),
            mLastUpdateCount = prefs.lastUpdateCount,
            mXMLTagName = constants.connectXMLCollectibleTagString,
            mXMLListTagName = constants.connectXMLListTagString,
            mXMLInfoTagName = constants.connectXMLInfoTagString,
            mAppVersion = ContextUtils.threeNumberAppVersionString(context),
            mLastClearCount = prefs.lastClearCount,
            mDatasetVersion = constants.cloudV2FieldSetVersion,
            mCoreDataRevision = constants.coreDataRevision
        )

        /**
         * Multi-line text of the main parameters; the tag names and core data revision are not
         * included.
         */
        val debugInfo: String
            get() {
                val info: MutableList<String> = ArrayList()
                info.add("Sync Parameters:")
                info.add("----------------")
                info.add("URL: $mSyncURL")
                info.add("Last sync date: " + (mLastSyncDate?.toString() ?: "no date"))
                info.add("Last update count: $mLastUpdateCount")
                info.add("Last clear count: $mLastClearCount")
                info.add("Dataset version: $mDatasetVersion")
                val str = StringUtils.join(info, "\n")
                return str
            }
    }

    /**
     * Known response codes of the server; responseForCode maps any other code to UNDEFINED.
     */
    enum class SyncResponseCode(val code: Int) {
        MAINTENANCE(0),
        INVALID_XML(101),
        INVALID_ACTION(102),
        INVALID_LOGIN(103),
        INVALID_SUBSCRIPTION(104),
        EXPIRED_SUBSCRIPTION(105),
        CLEANED_UP_SUBSCRIPTION(106),
        MISSING_PARAMETER(107),
        MISSING_DATA(108),
        USN_TOO_HIGH(109),
        LOGIN_SUCCESS(201),
        RESET_SUCCESS(202),
        STATE_SUCCESS(203),
        CHUNK_SUCCESS(204),
        INSERT_SUCCESS(205),
        UPDATE_SUCCESS(206),
        DELETE_SUCCESS(207),
        UPLOAD_SUCCESS(208),
        SYNC_ERROR(300),
        UPLOAD_ERROR(302),
        UNDEFINED(-1);

        companion object {
            /**
             * Linear scan over the entries; the first entry whose code matches is returned.
             */
            fun responseForCode(code: Int): SyncResponseCode {
                for (s in entries) {
                    if (s.code == code) {
                        return s
                    }
                }
                return UNDEFINED
            }
        }
    }

    /**
     * Values from a response's meta element: action, counts, server time, chunk and UDF high USNs,
     * and user. Fields stay at 0 or null when the meta or a tag is missing, and the setters are
     * private so that only parseSyncMeta fills them.
     */
    class SyncMeta {
        var action: String? = null
            private set
        var clearCount = 0
            private set
        var updateCount = 0
            private set
        var time: Date? = null
            private set
        var chunkHighUSN = 0
            private set
        var udfHighUsn = 0
            private set
        var userID: String? = null
            private set
        var userName: String? = null
            private set
        val description: String
            get() {
                val actionString = action
                val updateCountString = updateCount.toString()
                val clearCountString = clearCount.toString()
                return "action: ${actionString}updatecount: $updateCountString clearcount: $clearCountString"
            }

        companion object {
            /**
             * Parses from text. Unparseable XML gives a meta with all defaults, so a caller then
             * reads an updateCount of 0, which saveCollectibleAndSyncVars rejects as an invalid
             * USN.
             */
            fun parseSyncMeta(xml: String?): SyncMeta {
                val meta = SyncMeta()
                val bookMark = VTDHelp.rootBookmarkForXMLString(xml)
                if (bookMark != null) {
                    val navigator = VTDHelp.getNavigatorAtBookMark(bookMark)
                    try {
                        if (navigator.toElement(VTDNav.FC, "meta")) {
                            meta.action = VTDHelp.textForTag(navigator, "action")
                            meta.clearCount = VTDHelp.intForTag(navigator, "clearcount")
                            meta.updateCount = VTDHelp.intForTag(navigator, "updatecount")
                            meta.time = parseServerDate(VTDHelp.textForTag(navigator, "time"))
                            meta.chunkHighUSN = VTDHelp.intForTag(navigator, "chunkhighusn")
                            meta.udfHighUsn = VTDHelp.intForTag(navigator, "udfhighusn")
                            if (navigator.toElement(VTDNav.FC, "user")) {
                                meta.userID = VTDHelp.textForTag(navigator, "id")
                                meta.userName = VTDHelp.textForTag(navigator, "name")
                            }
                        }
                    } catch (e: NavException) {
                        e.printStackTrace()
                    }
                }
                return meta
            }

            /**
             * Reads the same fields from an already parsed document at the bookmark, as
             * fetchSyncChunk does at the root.
             */
            fun parseSyncMeta(bookMark: BookMark): SyncMeta {
                val meta = SyncMeta()
                val navigator = VTDHelp.getNavigatorAtBookMark(bookMark)
                try {
                    if (navigator.toElement(VTDNav.FC, "meta")) {
                        meta.action = VTDHelp.textForTag(navigator, "action")
                        meta.clearCount = VTDHelp.intForTag(navigator, "clearcount")
                        meta.updateCount = VTDHelp.intForTag(navigator, "updatecount")
                        meta.time = parseServerDate(VTDHelp.textForTag(navigator, "time"))
                        meta.chunkHighUSN = VTDHelp.intForTag(navigator, "chunkhighusn")
                        meta.udfHighUsn = VTDHelp.intForTag(navigator, "udfhighusn")
                        if (navigator.toElement(VTDNav.FC, "user")) {
                            meta.userID = VTDHelp.textForTag(navigator, "id")
                            meta.userName = VTDHelp.textForTag(navigator, "name")
                        }
                    }
                } catch (e: NavException) {
                    e.printStackTrace()
                }
                return meta
            }
        }
    }

    /**
     * Turns raw server text into a response. It starts as an error with code -1, so only a
     * response element under the root sets the flag, code and message; a parseable document
     * without one stays an error with the default message. The raw text is kept as the result for
     * later parsing.
     */
    class SyncResponseParser : QueryExecutor.ResponseParser {
        override fun getResponseFromXml(xml: String): CLZResponse {
            var isError = true
            var code = -1
            var message: String? = "Invalid XML Received"
            val bm = VTDHelp.rootBookmarkForXMLString(xml)
            if (bm != null) {
                val vn = VTDHelp.getNavigatorAtBookMark(bm)
                try {
                    if (vn.toElement(VTDNav.FC, "response")) {
                        isError = VTDHelp.boolForTag(vn, "iserror")
                        code = VTDHelp.intForTag(vn, "code")
                        message = VTDHelp.textForTag(vn, "message")
                    }
                } catch (e: NavException) {
                    e.printStackTrace()
                }
            } else {
                // Unparseable input: an empty body means the server sent nothing back
                if (StringUtils.isNotEmpty(xml)) {
                    // Text that is present but cannot be parsed is quoted in the message.
                    message = "Invalid XML Received: $xml"
                } else {
                    message = "Server timeout: No data received from server"
                }
            }
            return CLZResponse(
                isError,
                code,
                message, xml
            )
        }
    }

    /**
     * Fast sync state plus the counts of total, updated and deleted items, read in a second pass
     * over the same XML after the base constructor has run.
     */
    class SyncStateData (
        xmlString: String?,
        response: CLZResponse,
    ) : FastSyncStateData(xmlString, response) {

        var total: Int = 0
        var updates: Int = 0
        var deletes: Int = 0

        // Reads the sync counters from the <meta> child of the root element, if present.
        init {
            // On unparseable XML or a missing meta element, all three counts stay 0.
            val rootBookmark = VTDHelp.rootBookmarkForXMLString(xmlString)
            if (rootBookmark != null) {
                val navigator: VTDNav = VTDHelp.getNavigatorAtBookMark(rootBookmark)

                try {
                    if (navigator.toElement(VTDNav.FC, "meta")) {

                        total = VTDHelp.intForTag(navigator, "total")
                        updates = VTDHelp.intForTag(navigator, "updates")
                        deletes = VTDHelp.intForTag(navigator, "deletes")
                    }
                } catch (e: NavException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Multi-line text of the state for logs; the UDF update count is not included.
         */
        fun description(): String {
            val parts = mutableListOf<String>()
            parts.add("Sync state Data:")
            parts.add("----------------")
            parts.add("Server time: $time")
            parts.add("Update count: $updateCount")
            parts.add("Full sync before: $fullSyncBefore")
            parts.add("Total: $total")
            parts.add("Updates: $updates")
            parts.add("Deletes: $deletes")
            parts.add("User ID: $userID")
            parts.add("Clear count: $clearCount")
            parts.add("Down chunk size: $downChunkSize")
            parts.add("Up change chunk size: $upChangeChunkSize")
            parts.add("Up delete chunk size: $upDeleteChunkSize")

            return parts.joinToString("\n")
        }

        /**
         * Remote changes waiting for download, for example 20 updates plus 3 deletes give 23.
         */
        val totalRemoteChanges: Int
            get() = updates + deletes
    }

    /**
     * Producer of the UDF pass: one getudf request after the given USN. The definition set it
     * returns is handed to the processor; the channel is closed in any case.
     */
    private suspend fun udfDownloader(service: CloudSyncService, afterUsn: Int, stateData: SyncStateData, parameters: SyncParameters, channel: SendChannel<SyncUdfDefinitionSet>) {
        try {
            // Nothing is fetched when the server's UDF count is not above afterUsn; the channel
            // still closes, so the processor ends.
            if (!service.isCancelled && stateData.udfUpdateCount > afterUsn) {
                val chunk = service.fetchUdfSyncChunk(afterUsn, parameters)
                if (chunk != null) {
                    // send suspends until the processor takes the set, because the channel holds
                    // only one.
                    channel.send(chunk.udfDefinitionSet)
                }
            }
        } finally {
            channel.close()
        }
    }

    /**
     * Consumer of the UDF pass: applies each received definition set unless the sync was cancelled.
     */
    private suspend fun udfProcessor(channel: ReceiveChannel<SyncUdfDefinitionSet>, service: CloudSyncService) {
        // The loop ends when the downloader closes the channel.
        for (set in channel) {
            if (service.isCancelled) {
                continue
            }
            service.processUdfDefinitionSet(set)
        }
    }

    /**
     * Producer of the item pass: fetches chunks after the current update count until the server's
     * update count is reached, a request fails or the sync is cancelled. Each chunk starts after the
     * previous chunk's high USN. The channel is closed in any case.
     */
    private suspend fun downloader(service: CloudSyncService, stateData: SyncStateData, prefs: Prefs, parameters: SyncParameters, shortChunks: Boolean, channel: SendChannel<ChunkResponse>) {
        try {
            // Starts from the reached count. With a saved count of 100, a server count of 250 and
            // a chunk size of 100, it asks after 100, gets high USN 200, asks after 200, gets 250
            // and stops.
            var afterUsn = service.mUpdateCount
            while (!service.isCancelled && !service.mLastSyncResponse.isError && afterUsn < stateData.updateCount) {
                // A null chunk, from a request or consistency error, ends the loop;
                // mLastSyncResponse then tells whether an error occurred.
                val chunk = service.fetchSyncChunk(afterUsn, prefs.getUdfUsn(), stateData, parameters, shortChunks) ?: break
                channel.send(chunk)
                // A chunk that does not advance the USN would be asked for again and again.
                if (chunk.syncMeta.chunkHighUSN <= afterUsn) {
                    break
                }
                afterUsn = chunk.syncMeta.chunkHighUSN
            }
        } finally {
            channel.close()
        }
    }

    /**
     * Consumer of the item pass. An initial sync (ignoreRemoteDeletes) is processed as such. After a
     * cancel or an error the remaining chunks are only drained, so the downloader never blocks.
     */
    private suspend fun processor(channel: ReceiveChannel<ChunkResponse>, service: CloudSyncService, parameters: SyncParameters, ignoreRemoteDeletes: Boolean) {
        // The loop ends when the downloader closes the channel.
        for (chunk in channel) {
            // Skipping still takes each chunk off the channel, so the downloader's send never
            // waits forever.
            if (service.isCancelled || service.mLastSyncResponse.isError) {
                continue
            }
            service.processSyncItems(chunk.syncItems, chunk.syncMeta, parameters, ignoreRemoteDeletes)
        }
    }

    /**
     * The data delegate of the service: applies the server's items to the local database and
     * records the server's answers to uploads, keeping the sync variables in prefs up to date.
     */
    class SyncServiceDataDelegateImpl(private val cloudSyncService: CloudSyncService) : SyncServiceDataDelegate {
        /**
         * Read from the database on each access, so the lists reflect changes made during the
         * sync.
         */
        override val deletedGUIDs: List<String>
            get() = cloudSyncService.database.helper.getDeletedGUIDs()

        override val dirtyGUIDs: List<String>
            get() = cloudSyncService.database.helper.getDirtyGUIDs()

        /**
         * Looks up the collectible whose connect hash equals the guid, or null when none exists.
         */
        override fun getSyncableItemForGUID(guid: String): SyncableItem? {
            return cloudSyncService.database.getCollectibleForConnectHash(guid)
        }

        /**
         * Creates a collectible for a remote item. It sets the hash and applies core data when the
         * item carries it, then the item's own fields and custom cover flags. It saves the
         * collectible with the item's USN, queues cover downloads, handles box set covers and
         * notifies listeners. If the insert or the save fails, the sync is stopped and nothing
         * after that step runs.
         */
        override suspend fun addLocal(item: SyncItem, meta: SyncMeta, parameters: SyncParameters) {
            val collectible = cloudSyncService.database.helper.insertNewCollectible()
            if (collectible == null) {
                stopWithError("Could not add item: " + item.guid)
                return
            }
            collectible.setConnectHash(item.guid)

            // Core data and the core cover URLs come with the item, in its coredata element.
            var frontUrl: String? = null
            var frontTimestamp: Long = 0
            var backUrl: String? = null
            val coreDataBookMark = cloudSyncService.getCoreDataBookMark(item.bookMark, parameters)
            if (coreDataBookMark != null) {
                collectible.updateWithCoreXml(
                    cloudSyncService, coreDataBookMark,
                    cloudSyncService.getCoreUpdateSettings(Collectible.UpdateFromCoreType.ADD_FROM_SYNC, true),
                    null, cloudSyncService.prefs, cloudSyncService.filePathHelper
                )
                val coverUrls = cloudSyncService.getCoverDownloadDelegate().parseCoverUrls(coreDataBookMark)
                frontUrl = coverUrls.frontCoverUrl
                frontTimestamp = coverUrls.frontCoverTimestamp
                backUrl = coverUrls.backCoverUrl
            }
            // Puts the item's bookmark back at the item element after the core data reads, so that
            // updateWithSyncItem starts there.
            item.bookMark.setCursorPosition()
            collectible.updateWithSyncItem(item, cloudSyncService.filePathHelper, cloudSyncService.prefs)
            collectible.setHasCustomCover(item.hasCustomFrontCover)
            collectible.setHasCustomBackCover(item.hasCustomBackCover)
            // A failed save means stopWithError has already cancelled the sync.
            if (!saveCollectibleAndSyncVars(collectible, item.usn, meta.time, meta.userID, meta.clearCount)) {
                return
            }

            // The new item has no local covers yet: the large cloud cover is fetched, else the core one.
            val nav = VTDHelp.getNavigatorAtBookMark(item.bookMark)
            // The cloud large cover link is used when present and not empty; otherwise the core
            // URL, which is null when the item had no core data.
            val frontLink = VTDHelp.textForTag(nav, "coverfrontlarge")?.takeIf { it.isNotEmpty() } ?: frontUrl
            if (!frontLink.isNullOrEmpty()) {
                val request = cloudSyncService.getNewCoverRequest(frontLink, CoverType.FRONT, frontTimestamp, collectible)
                cloudSyncService.database.helper.addRequestToQueue(request, cloudSyncService.lazyCoverLoader)
            }
            // Back covers are downloaded only when the pref allows it, and their requests carry
            // timestamp 0.
            if (cloudSyncService.prefs.downloadBackCoversEnabled()) {
                val backLink = VTDHelp.textForTag(nav, "coverbacklarge")?.takeIf { it.isNotEmpty() } ?: backUrl
                if (!backLink.isNullOrEmpty()) {
                    val request = cloudSyncService.getNewCoverRequest(backLink, CoverType.BACK, 0L, collectible)
                    cloudSyncService.database.helper.addRequestToQueue(request, cloudSyncService.lazyCoverLoader)
                }
            }
            cloudSyncService.processBoxSetCovers(collectible, item)

            cloudSyncService.mMainThreadHandler.post {
                cloudSyncService.mSyncServiceListeners.forEach { listener ->
                    listener.didAddLocal(cloudSyncService, collectible)
                }
            }
            cloudSyncService.localChangesProcessed++
        }

        override suspend fun updateLocal(syncItem: SyncItem, syncMeta: SyncMeta, syncParameters: SyncParameters) {
            // Hands the work to the five-argument updateLocal along with this delegate, then
            // counts the change.
            updateLocal(cloudSyncService, syncItem, syncParameters, this, syncMeta)
            cloudSyncService.localChangesProcessed++
        }

        /**
         * Deletes the local collectible for a remote deletion if it exists, and saves the item's
         * USN as the last synced state either way, so a deletion of an item never stored locally
         * also moves the count forward. The title is read before the delete, and listeners get it,
         * or the guid when there was no item or no title.
         */
        override suspend fun deleteLocal(item: SyncItem, meta: SyncMeta, removeFromUDF: Boolean) {
            val collectible = cloudSyncService.database.getCollectibleForConnectHash(item.guid)
            val syncLogTitle = collectible?.syncLogTitle
            if (collectible != null) {
                cloudSyncService.database.helper.deleteCollectible(collectible)
            }
            saveCollectibleAndSyncVars(null, item.usn, meta.time, meta.userID, meta.clearCount)
            cloudSyncService.mMainThreadHandler.post {
                cloudSyncService.mSyncServiceListeners.forEach { listener ->
                    listener.didDeleteLocal(cloudSyncService, syncLogTitle ?: item.guid)
                }
            }
            cloudSyncService.localChangesProcessed++
        }

        /**
         * Stores the remote version on the dirty local item as a conflict and saves it with the
         * item's USN. An item no longer found is skipped without being counted.
         */
        override suspend fun conflictLocal(item: SyncItem, meta: SyncMeta) {
            val collectible = cloudSyncService.database.getCollectibleForConnectHash(item.guid) ?: return
            collectible.updateConflictWithWithSyncItem(item)
            saveCollectibleAndSyncVars(collectible, item.usn, meta.time, meta.userID, meta.clearCount)
            cloudSyncService.mMainThreadHandler.post {
                cloudSyncService.mSyncServiceListeners.forEach { listener ->
                    listener.didEncounterConflict(cloudSyncService, collectible)
                }
            }
            cloudSyncService.localChangesProcessed++
        }

        /**
         * Does nothing in this delegate.
         */
        override fun willSendAddEditToServer(item: SyncableItem) {
        }

        /**
         * Called for each item the server confirmed. The item takes the server's update count as
         * its USN and is marked clean, then it is saved with that count as the last synced state,
         * and listeners receive didAddRemote.
         */
        override suspend fun serverDidUpdate(item: SyncableItem, meta: SyncMeta) {
            val collectible = item as Collectible
            collectible.setUSN(meta.updateCount)
            collectible.setDirty(false)
            saveCollectibleAndSyncVars(collectible, meta.updateCount, meta.time, meta.userID, meta.clearCount)
            cloudSyncService.mMainThreadHandler.post {
                cloudSyncService.mSyncServiceListeners.forEach { listener ->
                    listener.didAddRemote(cloudSyncService, collectible)
                }
            }
            cloudSyncService.remoteChangesProcessed++
        }

        /**
         * The deletion record is read before it is removed, so listeners get its title, else the
         * guid, else empty text.
         */
        override suspend fun serverDidDelete(guid: String?, meta: SyncMeta) {
            val deleted = cloudSyncService.database.helper.getDeletedItemForGUID(guid)
            cloudSyncService.database.helper.deleteDeleteForGUID(guid)
            saveCollectibleAndSyncVars(null, meta.updateCount, meta.time, meta.userID, meta.clearCount)
            cloudSyncService.mMainThreadHandler.post {
                cloudSyncService.mSyncServiceListeners.forEach { listener ->
                    listener.didDeleteRemote(cloudSyncService, deleted?.title ?: guid ?: "")
                }
            }
            cloudSyncService.remoteChangesProcessed++
        }

        /**
         * Like serverDidUpdate, after a cover upload: the USN comes from the cover response, the
         * item is marked clean and saved. It is not counted in remoteChangesProcessed.
         */
        override suspend fun serverDidReceiveCover(type: CoverUploadType, item: SyncableItem, meta: SyncMeta) {
            val collectible = item as Collectible
            collectible.setUSN(meta.updateCount)
            collectible.setDirty(false)
            saveCollectibleAndSyncVars(collectible, meta.updateCount, meta.time, meta.userID, meta.clearCount)
            cloudSyncService.mMainThreadHandler.post {
                cloudSyncService.mSyncServiceListeners.forEach { listener ->
                    listener.didUploadCover(cloudSyncService, collectible, type)
                }
            }
        }

        /**
         * The item stays dirty, so its cover is sent again on the next sync.
         */
        override suspend fun didReceiveErrorWhileUploadingCover(item: SyncableItem, guid: String?) {
            val collectible = item as Collectible
            collectible.setDirty(true)
            // Then hands the collectible to the two-argument didReceiveErrorWhileUploadingCover
            // before listeners are told.
            didReceiveErrorWhileUploadingCover(cloudSyncService, collectible)
            cloudSyncService.mMainThreadHandler.post {
                cloudSyncService.mSyncServiceListeners.forEach { listener ->
                    listener.didFailOnUploadingCover(cloudSyncService, guid, collectible)
                }
            }
        }

        /**
         * Saves the item (when given) and stores the server's USN, time, user and clear count as
         * the last synced state. A USN of 0, or a clear count that rose during the sync, stops the
         * sync with an error instead and nothing is saved.
         */
        suspend fun saveCollectibleAndSyncVars(collectible: Collectible?, usn: Int, time: Date?, userID: String?, clearCount: Int): Boolean {
            var saved = false
            val prefs = cloudSyncService.prefs
            val currentUSN = prefs.lastUpdateCount
            val currentClearCount = prefs.lastClearCount

            // Examples: a usn of 0 stops the sync. A saved count of 120 with a saved clear count
            // of 3 and a server clear count of 4 stops it. A saved count of 0 or -1 skips the
            // clear count check, so any clear count is stored.
            if (usn == 0) {
                stopWithError("Invalid USN returned from server, local: " + currentUSN + " server: " + usn)
            } else if ((currentUSN > 0) && (clearCount > currentClearCount)) {
                stopWithError("Server clear count increased during sync")
            } else {
                if (collectible != null) {
                    collectible.syncDuplicateFields()
                    cloudSyncService.database.helper.saveCollectibleChanges(collectible)
                }
                // The last synced count follows each save, so after a chunk it holds the USN of
                // the last item applied.
                prefs.lastUpdateCount = usn
                prefs.setLastSyncDate(time)
                prefs.lastSyncedUserID = userID
                prefs.lastClearCount = clearCount
                saved = true
            }
            return saved
        }

        /**
         * Tells the listeners about the error and cancels the sync silently, so it is reported once.
         */
        private fun stopWithError(message: String) {
            // Uses the code of UNDEFINED with the caller's message.
            val response = CLZResponse(true, SyncResponseCode.UNDEFINED.code, message)
            cloudSyncService.mMainThreadHandler.post {
                cloudSyncService.mSyncServiceListeners.forEach { listener ->
                    listener.syncServiceDidStopWithError(cloudSyncService, response)
                }
            }
            // cancel(true, null) sets mCancelsSilently, so finishUp adds no second report; outside
            // a running sync it does nothing.
            cloudSyncService.cancel(true, null)
        }
    }
}
