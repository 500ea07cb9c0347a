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

abstract class CloudSyncService : Service() {
    var mUpdateCount: Int = 0
    var remoteChangesProcessed: Int = 0
    var localChangesProcessed: Int = 0
    
    private var mProgress: Int = 0
    private var mMaxProgress: Int = 0
    
    private var isCancelled: Boolean = false
    private var mCancelsSilently: Boolean = false

    private var mLastSycStateData: SyncStateData? = null

    private val mSyncCancelCallbacks: Queue<SyncCancelCallback> = LinkedList()
    
    private val prefillOptionProvider = CLZApplication.instance.prefillOptionProvider
    private val sortOptionProvider = CLZApplication.instance.sortOptionProvider
    private val folderProvider = CLZApplication.instance.folderProvider
    protected val database = CLZApplication.instance.database
    protected val prefs = CLZApplication.instance.prefs
    protected val iapHelper = CLZApplication.instance.iapHelper
    protected val filePathHelper = CLZApplication.instance.filePathHelper
    private val appConstants = CLZApplication.instance.appConstants
    protected val lazyCoverLoader = CLZApplication.instance.lazyCoverLoader

    private var license: License? = null
    
    internal var mLastSyncResponse = CLZResponse.genericSuccessfulResponse()
    
    private var mIncrementalSyncFromUSN = -1
    
    val mSyncServiceListeners = HashSet<SyncServiceListener>()

    private val serviceScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    @Volatile private var isRunning = false
    
    protected val mMainThreadHandler = Handler()

    /**
     * Queued cancel callbacks run on the main thread when a sync finishes.
     */
    abstract class SyncCancelCallback {
        abstract fun callback()
    }

    private val mSyncServiceDataDelegate: SyncServiceDataDelegate
    
    init {
        Log.d("Sync", "Service init: $this")
        
        mSyncServiceDataDelegate = SyncServiceDataDelegateImpl(this)
    }
    
    private val mBinder: IBinder = ServiceBinder()
    
    inner class ServiceBinder : Binder() {
        fun getService(): CloudSyncService {
            return this@CloudSyncService
        }
    }

    protected suspend fun fetchSyncChunk(afterUsn: Int, afterUtfUsn: Int, syncStateData: SyncStateData, parameters: SyncParameters, fastSyncIgnoresTotalCount_: Boolean): ChunkResponse? {
        val fastSyncIgnoresTotalCount = fastSyncIgnoresTotalCount_
        val xmlBuilder = xmlMeta("getsyncchunk", parameters)
        
        xmlBuilder.appendWithTagName(afterUsn, "afterusn")
        // Fast sync without a total count asks for only 10 items; otherwise the configured chunk
        // size is used.
        xmlBuilder.appendWithTagName(if (fastSyncIgnoresTotalCount) 10 else syncStateData.downChunkSize, "max")

        xmlBuilder.appendWithTagName(afterUtfUsn, "udfafterusn")

        xmlBuilder.appendWithTagName(this.prefs.currentClzCurrency.currencyCode, "currency")

        appendAdditionalGetChunkXml(xmlBuilder)
        
        val xml = closeXML(xmlBuilder)
        val response = getResultXML(this, appConstants.connectUtilAppName, this.prefs, xml, parameters)
        
        // Stored before parsing so that finishUp reports this response if it is an error; a failed
        // consistency check overwrites it below.
        mLastSyncResponse = response
        
        if (!response.isError && null != response.result) {
            val rootBookmark = VTDHelp.rootBookmarkForXMLString(response.result) ?: return null
            
            val syncItems = getSyncItemsForChunk(rootBookmark, parameters)
            val syncMeta = SyncMeta.parseSyncMeta(rootBookmark)

            // An empty chunk falls back to chunkHighUSN, so it always passes the check below.
            val lastUsn = if (syncItems.isNotEmpty()) {
                syncItems.last().usn
            } else {
                syncMeta.chunkHighUSN
            }

            // Every chunk must end exactly at the server's chunkHighUSN; on a mismatch the
            // response becomes an error and null is returned, so the caller never advances past
            // items it did not receive.
            if (lastUsn != syncMeta.chunkHighUSN) {
                mLastSyncResponse = CLZResponse(true, -1, "There was a problem syncing with CLZ Cloud. Please contact support.", response.result)
                
                return null
            }
            
            return ChunkResponse(syncItems, syncMeta)
        }
        return null
    }

    /**
     * Items of one chunk together with the meta data that was checked against them.
     */
    class ChunkResponse(val syncItems: List<SyncItem>, val syncMeta: SyncMeta)

    protected suspend fun fetchUdfSyncChunk(afterUsn: Int, parameters: SyncParameters): UdfChunkResponse? {
        val xmlBuilder = xmlMeta("getudf", parameters)
        
        xmlBuilder.appendWithTagName(afterUsn, "afterusn")
        
        val xml = closeXML(xmlBuilder)
        val response = getResultXML(this, appConstants.connectUtilAppName, this.prefs, xml, parameters)
        
        mLastSyncResponse = response
        
        if (!response.isError && null != response.result) {
            val rootBookmark = VTDHelp.rootBookmarkForXMLString(response.result) ?: return null

            val vn = rootBookmark.vn1
            val company = VTDHelpKt.Companion
            // A missing update count is passed on as 0.
            val meta = company.getIntForPath(vn, "meta/updatecount") ?: 0
            // Returns the navigator to the root bookmark so that the path lookup below starts from
            // the root, not from meta/updatecount.
            rootBookmark.setCursorPosition()
            
            if (company.navigateToPath(vn, getUdfDefinitionXmlPath())) {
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

    private fun finishUp() {
        if (!isRunning) {
            Log.d("Error", "stop maar")
        }
        
        /**
         * A silent cancel skips the listeners, but pending cancel callbacks still run.
         */
        if (!mCancelsSilently) {
            // Cancellation takes precedence over an error response.
            if (isCancelled) {
                mMainThreadHandler.post {
                    for (listener in mSyncServiceListeners) {
                        listener.syncServiceDidCancel(this)
                    }
                }
            } else if (mLastSyncResponse.isError) {
                // Copied here because mLastSyncResponse is reset at the end of finishUp, before
                // the posted block runs.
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
         * Posted after the listener notifications, so on the same handler the cancel callbacks run
         * after them. Each callback is polled off, so it runs only once.
         */
        mMainThreadHandler.post {
            while (true) {
                val cancelCallback = mSyncCancelCallbacks.poll() ?: return@post

                cancelCallback.callback()
            }
        }
        
        database.helper.disableLookupItemCache()
        
        /**
         * Resets per-sync state so the next run starts with a successful response, no state data
         * and no incremental USN (-1).
         */
        isRunning = false
        mLastSyncResponse = CLZResponse.genericSuccessfulResponse()
        mLastSycStateData = null
        mIncrementalSyncFromUSN = -1
    }
    
}
