package com.renvinia.android.service

import android.app.Service
import android.content.Context
import com.renvinia.android.AppConstants
import com.renvinia.android.entity.Collectible
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav
import java.util.ArrayList
import java.util.Date
import org.apache.commons.lang3.StringUtils

abstract class CloudSyncService : Service() {

    /**
     * Must be assigned before first use; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var prefs: Prefs

    interface SyncStateCallback {
        fun callback(state: SyncStateData, response: CLZResponse)
    }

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
        /**
         * guid is nullable here, unlike the other guid callbacks, so implementations must handle
         * null.
         */
        fun didFailOnUploadingCover(service: CloudSyncService, guid: String?, collectible: Collectible)

        fun didAddRemote(service: CloudSyncService, collectible: Collectible)
        fun didDeleteRemote(service: CloudSyncService, guid: String)
        fun didUpdateLocalUdf(service: CloudSyncService)
        fun didUpdateRemoteUdf(service: CloudSyncService)
    }

    /**
     * Lifecycle and progress callbacks stay abstract and must be implemented. Every per-item and
     * log callback defaults to a no-op, so subclasses override only what they need.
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
     * The local-change and server-result methods are suspend functions and must be called from a
     * coroutine. The lookups and willSendAddEditToServer are plain calls.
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
        fun didReceiveErrorWhileUploadingCover(item: SyncableItem, guid: String)
    }

    interface SyncQueryCallback {
        fun callback(xml: String?, response: CLZResponse)
    }

    abstract class SyncCancelCallback {
        abstract fun callback()
    }

    data class SyncParameters(
        val mSyncURL: String,
        private val mLastSyncDate: Date?,
        val mLastUpdateCount: Int,
        val mXMLTagName: String,
        val mXMLListTagName: String,
        val mXMLInfoTagName: String,
        val mAppVersion: String,
        private val mLastClearCount: Int,
        val mDatasetVersion: Int,
        val mCoreDataRevision: Int
    ) {
        /**
         * Reads prefs and constants once. Later changes to the last sync date or counts are not
         * reflected in an existing instance, so build a fresh one per sync.
         */
        constructor(context: Context, prefs: Prefs, constants: AppConstants) : this(
            mSyncURL = constants.cloudV2SyncURL,
            mLastSyncDate = prefs.getLastSyncDate(),
            mLastUpdateCount = prefs.getLastUpdateCount(),
            mXMLTagName = constants.connectXMLCollectibleTagString,
            mXMLListTagName = constants.connectXMLListTagString,
            mXMLInfoTagName = constants.connectXMLInfoTagString,
            mAppVersion = ContextUtils.threeNumberAppVersionString(context),
            mLastClearCount = prefs.getLastClearCount(),
            mDatasetVersion = constants.cloudV2FieldSetVersion,
            mCoreDataRevision = constants.coreDataRevision
        )

        /**
         * The only outside view of mLastSyncDate and mLastClearCount, which are private. App
         * version, tag names and core data revision are left out.
         */
        val debugInfo: String
            get() {
                val info: MutableList<String> = ArrayList()
                info.add("Sync Parameters:")
                info.add("----------------")
                info.add("URL: $mSyncURL")
                // A missing last sync date prints as "no date" instead of "null".
                info.add("Last sync date: " + (mLastSyncDate?.toString() ?: "no date"))
                info.add("Last update count: $mLastUpdateCount")
                info.add("Last clear count: $mLastClearCount")
                info.add("Dataset version: $mDatasetVersion")
                val str = StringUtils.join(info, "\n")
                return str
            }
    }

    /**
     * displayString is human-readable text for this type and is kept separate from the enum
     * constant name.
     */
    enum class CoverUploadType(val displayString: String) {
        FRONT("Front"),
        BACK("Back"),
        BOXSET_FRONT("Box Set Front"),
        BOXSET_BACK("Box Set Back");
    }

    enum class SyncState {
        DIFFERENT_ACCOUNT,
        FIRST_TIME_SYNC,
        OLD_PROTOCOL,
        CLOUD_RESET,
        OK
    }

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
             * Linear scan over entries. Any code not listed, including -1, returns UNDEFINED
             * rather than throwing, so callers must handle UNDEFINED explicitly. MAINTENANCE is
             * code 0, so a zero code is not "no code".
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
     * Setters are private, so instances are filled only by parseSyncMeta. A plain SyncMeta() is
     * all defaults.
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
             * Always returns a SyncMeta, never null. A null or unparseable string, or a document
             * without a meta element under the root, yields defaults: null strings, zero counts
             * and USNs.
             */
            fun parseSyncMeta(xml: String?): SyncMeta {
                val meta = SyncMeta()
                val bookMark = VTDHelp.rootBookmarkForXMLString(xml)
                if (bookMark != null) {
                    val navigator = VTDHelp.getNavigatorAtBookMark(bookMark)
                    try {
                        // FC means first child. If the root has no meta child, toElement returns
                        // false and every field keeps its default.
                        if (navigator.toElement(VTDNav.FC, "meta")) {
                            meta.action = VTDHelp.textForTag(navigator, "action")
                            meta.clearCount = VTDHelp.intForTag(navigator, "clearcount")
                            meta.updateCount = VTDHelp.intForTag(navigator, "updatecount")
                            meta.time = parseServerDate(VTDHelp.textForTag(navigator, "time"))
                            meta.chunkHighUSN = VTDHelp.intForTag(navigator, "chunkhighusn")
                            meta.udfHighUsn = VTDHelp.intForTag(navigator, "udfhighusn")
                            // The navigator already sits on meta, so user is looked up as a child
                            // of meta. The meta fields are read first because this call moves the
                            // cursor into user.
                            if (navigator.toElement(VTDNav.FC, "user")) {
                                meta.userID = VTDHelp.textForTag(navigator, "id")
                                meta.userName = VTDHelp.textForTag(navigator, "name")
                            }
                        }
                    } catch (e: NavException) {
                        // A NavException partway through leaves the fields read so far set and the
                        // rest at their defaults, so a partly filled meta can come back.
                        e.printStackTrace()
                    }
                }
                return meta
            }

            /**
             * Same field mapping as the String overload. Any tag added or renamed must be changed
             * in both.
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

    class SyncResponseParser : QueryExecutor.ResponseParser {
        override fun getResponseFromXml(xml: String): CLZResponse {
            // These defaults survive whenever no response element is found or navigation throws:
            // the result is an error with code -1, which responseForCode maps to UNDEFINED.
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
}
