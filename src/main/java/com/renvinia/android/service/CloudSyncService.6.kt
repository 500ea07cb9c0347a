package com.renvinia.android.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import com.renvinia.CLZStringUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.iap.License
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.sync.CoverDownloadDelegate
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils

abstract class CloudSyncService : Service() {
    class ChunkResponse(val syncItems: MutableList<SyncItem>, val syncMeta: SyncMeta)

    abstract class SyncCancelCallback {
        abstract fun callback()
    }

    interface FastSyncStateCallback {
        fun callback(fastSyncStateData: FastSyncStateData, clzResponse: CLZResponse)
    }

    enum class SyncState {
        DIFFERENT_ACCOUNT,
        FIRST_TIME_SYNC,
        OLD_PROTOCOL,
        CLOUD_RESET,
        OK;
    }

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

        /**
         * Fields default to zero, false or null, and stay that way when the XML has no root or no
         * meta element. A NavException part-way through keeps the fields already read.
         */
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
                    if (nav.toElement(VTDNav.FIRST_CHILD, "meta")) {
                        this.time = parseServerDate(VTDHelp.textForTag(nav, "time"))
                        this.updateCount = VTDHelp.intForTag(nav, "updatecount")
                        this.fullSyncBefore =
                            parseServerDate(VTDHelp.textForTag(nav, "fullsyncbefore"))

                        this.isCleared = VTDHelp.boolForTag(nav, "iscleared")
                        this.clearCount = VTDHelp.intForTag(nav, "clearcount")
                        this.downChunkSize = VTDHelp.intForTag(nav, "sizechunkdynamic")
                        this.upChangeChunkSize = VTDHelp.intForTag(nav, "sizeupdatesdynamic")
                        this.upDeleteChunkSize = VTDHelp.intForTag(nav, "sizedeletesdynamic")
                        this.udfUpdateCount = VTDHelp.intForTag(nav, "udfupdatecount")

                        // This navigator is inside meta at this point, so user is looked up as a
                        // child of meta.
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

    enum class CoverUploadType(val displayString: String) {
        FRONT("Front"),
        BACK("Back"),
        BOXSET_FRONT("Box Set Front"),
        BOXSET_BACK("Box Set Back")
    }

    inner class ServiceBinder : Binder() {
        /**
         * Returns the service instance itself, so binding works only within the same process.
         */
        fun getService(): CloudSyncService {
            return this@CloudSyncService
        }
    }

    private val serviceScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private val database: Database = Database.getDatabase(this)
    private val prefs: Prefs = Prefs.getInstance(this)

    var localChangesProcessed = 0
        private set
    var remoteChangesProcessed = 0
        private set
    /**
     * Volatile because the sync coroutine runs on IO threads while callers read this flag from
     * others.
     */
    @Volatile
    var isRunning: Boolean = false
        private set
    private val appConstants: AppConstants = AppConstants.getInstance()
    private val mBinder: IBinder
    private var mProgress = 0
    private var mMaxProgress = 0
    private var mLastSyncResponse: CLZResponse? = null
    private val mSyncServiceDataDelegate: SyncServiceDataDelegate?
    private val mSyncServiceListeners: MutableSet<SyncServiceListener>

    private val mSyncCancelCallbacks: Queue<SyncCancelCallback?> = LinkedList<SyncCancelCallback?>()
    private var mCancelsSilently = false
    var isCancelled: Boolean = false
        private set
    private var license: License? = null
    /**
     * Handler() binds to the looper of the thread constructing the service.
     */
    private val mMainThreadHandler: Handler = Handler()

    init {
        mBinder = ServiceBinder()
        mSyncServiceListeners = mutableSetOf<SyncServiceListener>()
    }

    abstract fun initCoverDownloadDelegate()

    fun addSyncServiceListener(listener: SyncServiceListener) {
        mSyncServiceListeners.add(listener)
    }

    fun removeSyncServiceListener(listener: SyncServiceListener?) {
        // The cast lets a null listener be passed, which removes nothing.
        @Suppress("UNCHECKED_CAST")
        (mSyncServiceListeners as MutableCollection<SyncServiceListener?>).remove(listener)
    }

    /**
     * Listeners are always invoked on the handler's thread, not the calling thread, and run later
     * than this call returns.
     */
    fun callOnListeners(update: (SyncServiceListener) -> Unit) {
        this.mMainThreadHandler.post {
            mSyncServiceListeners.forEach(update)
        }
    }

    override fun onCreate() {
        super.onCreate()

        this.initCoverDownloadDelegate()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the coroutine launched by start, so an unfinished sync stops with the service.
        this.serviceScope.cancel()
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * While a sync runs, the callback (null included) is queued and cancellation is only flagged.
     * Otherwise the callback fires at once on the caller's thread.
     */
    fun cancel(cancelsSilently: Boolean, callback: SyncCancelCallback?) {
        if (isRunning) {
            mSyncCancelCallbacks.add(callback)

            mCancelsSilently = cancelsSilently

            this.cancel()
        } else {
            callback?.callback()
        }
    }

    fun cancel() {
        isCancelled = true
    }

    fun resetCancelled() {
        isCancelled = false
    }

    /**
     * Does nothing without a data delegate or while a sync is running. Progress maximum is the
     * dirty count plus the deleted count, e.g. 5 dirty and 2 deleted gives 7. Listeners are told
     * synchronously before the sync work starts on the IO dispatcher.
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
        mMaxProgress = mSyncServiceDataDelegate.dirtyGUIDs.size
        mMaxProgress += mSyncServiceDataDelegate.deletedGUIDs.size
        mLastSyncResponse = CLZResponse.genericSuccessfulResponse()
        for (listener in mSyncServiceListeners) {
            listener.syncServiceWillSync(this)
        }
        database.helper.enableLookupItemCache()
        serviceScope.launch {
            getChanges(appConstants.connectUtilAppName, prefs, syncParameters, shortChunks, ignoreRemoteDeletes)
        }
    }

    // Logging is disabled.
    private fun writeToLog(message: String) {
    }

    /**
     * Walks first children coredata, then info tag, then list tag, then item tag. The bookmark
     * lands on the first item; any missing level gives null.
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

    abstract fun getCoverDownloadDelegate(): CoverDownloadDelegate?

    abstract fun getNewCoverRequest(
        server: String?,
        coverType: CoverType?,
        id: Long,
        collectible: Collectible
    ): LazyCoverLoader.CoverRequest

    abstract fun processBoxSetCovers(collectible: Collectible, syncItem: SyncItem)

    abstract fun appendAdditionalGetChunkXml(xmlStringBuilder: XMLStringBuilder)

    abstract fun getCoreUpdateSettings(
        updateFromCoreType: Collectible.UpdateFromCoreType?,
        afterFull: Boolean
    ): CoreUpdateSettings

    abstract fun getUdfDefinitionXmlPath(): String?

    companion object {
        private suspend fun getResultXML(context: Context, appName: String, prefs: Prefs, xml: String?, syncParameters: SyncParameters): CLZResponse {
            var xml = xml
            // Characters illegal in XML 1.0 are stripped before sending. The later !! throws if
            // this yields null.
            xml = CLZStringUtils.stripIllegalCharactersForXml10(xml)

            return QueryExecutor.mangledQuery(context, appName, prefs, syncParameters.mSyncURL, xml!!, SyncResponseParser())
        }

        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Locale.ENGLISH keeps parsing independent of the device locale. Text that does not match
        // the pattern is logged and gives null.
        private fun parseServerDate(serverDate: String?): Date? {
            val dateFormatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            try {
                return dateFormatter.parse(serverDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }

        // Null maps to an empty string rather than "null".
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
            return xmlStringBuilder.append("</data></collectorz>").toString()
        }

        @JvmStatic
        suspend fun getFastSyncState(context: Context, appName: String, prefs: Prefs, syncParameters: SyncParameters): FastSyncStateData {
            val xmlStringBuilder = xmlMeta("getfastsyncstate", syncParameters)
            // The server reports state after this update number.
            xmlStringBuilder.appendWithTagName(syncParameters.mLastUpdateCount, "afterusn")
            val xml = closeXML(xmlStringBuilder)

            val response = getResultXML(context, appName, prefs, xml, syncParameters)
            return FastSyncStateData(response.result, response)
        }

        @JvmStatic
        suspend fun getSyncState(context: Context, appName: String, prefs: Prefs, syncParameters: SyncParameters): SyncStateData {
            val xmlStringBuilder = xmlMeta("getsyncstate", syncParameters)
            xmlStringBuilder.appendWithTagName(syncParameters.mLastUpdateCount, "afterusn")
            val xml = closeXML(xmlStringBuilder)

            val response = getResultXML(context, appName, prefs, xml, syncParameters)
            return SyncStateData(response.result, response)
        }

        // Checks run in order and the first match wins. A differing user ID only counts as
        // DIFFERENT_ACCOUNT when the server already holds updates (updateCount > 0). A stored
        // lastUpdateCount of -1 splits on the server count: 0 gives FIRST_TIME_SYNC, anything
        // higher gives OLD_PROTOCOL. A lastClearCount of 0 never yields CLOUD_RESET. Example:
        // lastClearCount 2 against a server clearCount of 3 gives CLOUD_RESET.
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

        suspend fun resetCLZCloudDBWithParameters(context: Context, appName: String, prefs: Prefs, syncParameters: SyncParameters): CLZResponse {
            return getResultXML(context, appName, prefs, closeXML(xmlMeta("reset", syncParameters)), syncParameters)
        }

        // The returned builder leaves data open for the caller's payload. The user element is sent
        // empty. A null syncParameters throws.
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
}
