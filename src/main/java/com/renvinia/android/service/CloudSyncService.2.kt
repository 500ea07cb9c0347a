package com.renvinia.android.service

import android.app.Service
import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import com.renvinia.android.iap.License
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.getUdfUsn
import com.ximpleware.BookMark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

abstract class CloudSyncService : Service() {
    enum class SyncState {
        DIFFERENT_ACCOUNT, FIRST_TIME_SYNC, OLD_PROTOCOL, CLOUD_RESET, OK
    }

    private var mUpdateCount: Int = 0

    private var isCancelled: Boolean = false
    private lateinit var database: Database
    private lateinit var license: License
    private var mLastSycStateData: SyncStateData? = null
    private var mProgress = 0
    private var mMaxProgress = 0
    private lateinit var mLastSyncResponse: CLZResponse
    private lateinit var mSyncServiceDataDelegate: SyncServiceDataDelegate
    private lateinit var appConstants: AppConstants

    private suspend fun getChanges(appName: String, prefs: Prefs, parameters: SyncParameters,
                                   shortChunks: Boolean, ignoreRemoteDeletes: Boolean) {

        coroutineScope {
            val stateData = getSyncState(this@CloudSyncService, appName, prefs, parameters)
            mLastSyncResponse = stateData.response
            mLastSycStateData = stateData

            if (mLastSyncResponse.isError) {
                return@coroutineScope
            }

            if (isCancelled()) {
                return@coroutineScope
            }

            // Deletes add to the maximum progress only when they will be processed.
            mMaxProgress += stateData.updates
            if (!ignoreRemoteDeletes) {
                mMaxProgress += stateData.deletes
            }

            // Up to date?
            if (stateData.updateCount != parameters.mLastUpdateCount || stateData.udfUpdateCount != prefs.getUdfUsn()) {
                mUpdateCount = parameters.mLastUpdateCount

                // everything is set up, start the download tasks
                if (parameters.mDatasetVersion > appConstants.lastCloudV2FieldSetVersionBeforeUdf &&
                    prefs.getUdfUsn() < stateData.udfUpdateCount
                ) {
                    // Capacity 1 makes the downloader suspend until the processor takes each item,
                    // so at most one downloaded item waits in memory. Both jobs are joined, so all
                    // user-defined field changes are applied before the main item download starts.
                    val channelUdf = Channel<SyncItem>(1)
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

                // Skip the main download if the run was cancelled, the user-defined field pass
                // failed, or the stored count already reaches the server's update count.
                if (isCancelled() || mLastSyncResponse.isError || mUpdateCount >= stateData.updateCount) {
                    return@coroutineScope
                }

                val channel = Channel<SyncItem>(1)
                val job = launch(Dispatchers.IO) {
                    downloader(this@CloudSyncService, stateData, prefs, parameters, shortChunks, channel)
                }
                val processorJob = launch(Dispatchers.Default) {
                    processor(channel, this@CloudSyncService, parameters, ignoreRemoteDeletes)
                }
                job.join()
                processorJob.join()
            }
        }

        // This runs even after an error, a cancel or an up-to-date state, because those paths only
        // return from coroutineScope.
        updatesDone(parameters, shortChunks)
    }

    private fun getSyncItemsForChunk(mark: BookMark, parameters: SyncParameters): List<SyncItem> {
        val items = mutableListOf<SyncItem>()
        val nav = VTDHelp.getNavigatorAtBookMark(mark)
        // The path is data, then the info tag, list tag and item tag. If any level is missing, the
        // result is an empty list.
        if (VTDHelp.toFC(nav, "data")) {
            val tagInfoC = parameters.mXMLInfoTagName
            val tagListC = parameters.mXMLListTagName
            val tagC = parameters.mXMLTagName
            if (VTDHelp.toFC(nav, tagInfoC) && VTDHelp.toFC(nav, tagListC) && VTDHelp.toFC(nav, tagC)) {
                do {
                    val itemMark = BookMark(nav)
                    val item = SyncItem.parseSyncItem(itemMark)
                    items += item
                    // Parsing may move the navigator, so it is put back on this item before moving
                    // to its next sibling.
                    itemMark.setCursorPosition()
                } while (VTDHelp.toNextSibling(nav))
            }
        }
        return items
    }

    private suspend fun processSyncItems(
        items: List<SyncItem>, meta: SyncMeta,
        parameters: SyncParameters, isInitialSync: Boolean
    ) {
        // Locally deleted GUIDs are read once per chunk, not once per item.
        val guidsDeletedLocal = mSyncServiceDataDelegate.getDeletedGUIDs()
        if (mLastSyncResponse.isError || this.isCancelled) {
            return
        }

        // The count is set to the chunk's high USN before any item is applied, so it holds that
        // value even if the loop below returns early.
        mUpdateCount = meta.chunkHighUSN

        for (item in items) {
            if (this.isCancelled) {
                return
            }

            // check to see if local items were deleted before updating or adding cloud version
            if (guidsDeletedLocal.contains(item.guid)) {
                // Skipped items still count toward progress. The continue bypasses
                // sendProgressUpdate for them.
                mProgress += 1
                writeToLog("Skipping: " + item.guid + " has been deleted locally")
                continue
            }

            // get the item, if it exists
            val syncableItem = mSyncServiceDataDelegate.getSyncableItemForGUID(item.guid)
            if (syncableItem == null) {
                if (item.isDeleted) {
                    // remote was deleted, not in local db
                    writeToLog("Delete locally: " + item.guid)

                    // In an initial sync, deleting an item that is not stored locally does not
                    // count toward progress.
                    if (!isInitialSync) {
                        ++mProgress
                    }
                    mSyncServiceDataDelegate.deleteLocal(item, meta, isInitialSync)
                } else {
                    // The error response set below makes the caller's isError checks stop the rest
                    // of the sync.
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
            } else if (!syncableItem.isDirty) {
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
                ++mProgress
                // A dirty local item always goes to conflict handling, even when the remote copy
                // is deleted.
                mSyncServiceDataDelegate.conflictLocal(item, meta)
            }
            sendProgressUpdate()
        }
    }

}
