package com.renvinia.android.service

import android.app.Service
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.renvinia.CLZStringUtils
import com.renvinia.appendOpenTag
import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.MimeUtil
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.getUdfCustomName
import com.renvinia.android.util.getUdfIsDirty
import com.renvinia.android.util.setUdfIsDirty
import com.renvinia.android.util.setUdfUsn
import com.ximpleware.BookMark
import java.io.File
import java.util.LinkedHashSet
import org.apache.commons.collections4.ListUtils
import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.StringUtils

/**
 * Base for the cloud sync service. The upload pass sends dirty UDF definitions, then changed items
 * in chunks with their covers, then deletions, and always ends in finishUp().
 */
abstract class CloudSyncService : Service() {
    lateinit var database: Database
    private lateinit var appConstants: AppConstants
    lateinit var prefs: Prefs
    lateinit var filePathHelper: FilePathHelper
    lateinit var mMainThreadHandler: Handler

    private lateinit var mSyncServiceDataDelegate: SyncServiceDataDelegate
    /**
     * Must be set before updatesDone runs with oneItemPerSend false, since the chunk sizes are
     * read from it with !!.
     */
    private var mLastSycStateData: SyncStateData? = null
    private var mProgress: Int = 0
    private var isCancelled: Boolean = false
    internal var mUpdateCount: Int = 0
    internal lateinit var mLastSyncResponse: CLZResponse
    /**
     * -1 means no update-count mismatch has been seen yet. Only the first mismatch sets a USN,
     * because every later check requires this to still be -1.
     */
    private var mIncrementalSyncFromUSN: Int = -1

    /**
     * displayString is a readable label. The server's covertype values are written as separate
     * literals ("front", "back", "boxsetfront", "boxsetback").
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
        // The UDF step and the item upload run only if no earlier request failed and the sync was
        // not cancelled.
        if (!mLastSyncResponse.isError && !isCancelled) {
            // UDF definitions are sent only for dataset versions above
            // lastCloudV2FieldSetVersionBeforeUdf, and only when the local definitions are marked
            // dirty.
            if (parameters.mDatasetVersion > appConstants.lastCloudV2FieldSetVersionBeforeUdf && prefs.getUdfIsDirty()) {
                val xml = xmlMeta("updateudf", parameters)
                xml.appendOpenTag("updates")
                    .appendOpenTag(parameters.mXMLInfoTagName)

                val udfDefinitions = database.helper.getUdfDefinitions()

                // A null custom name is sent as an empty customname attribute.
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
                    // The dirty flag is cleared and the USN stored only on success. On error the
                    // flag stays set, and the error stops the item loop and leads straight to
                    // finishUp().
                    prefs.setUdfIsDirty(newIsDirty = false)
                    prefs.setUdfUsn(newValue = syncMeta.updateCount)
                    mMainThreadHandler.post { sendProgressUpdate() }
                }
            }

            val dirtyGUIDs = mSyncServiceDataDelegate.getDirtyGUIDs()

            // oneItemPerSend turns every GUID into its own request. An empty dirty list gives no
            // chunks, so no update request is sent.
            val listOfLists = if (oneItemPerSend) {
                ListUtils.partition(dirtyGUIDs, 1)
            } else {
                ListUtils.partition(dirtyGUIDs, mLastSycStateData!!.upChangeChunkSize)
            }

            for (list in listOfLists) {
                // Checked before each chunk, so one failed chunk stops all later chunks.
                if (isCancelled || mLastSyncResponse.isError) {
                    break;
                }

                val xml = xmlMeta("update", parameters)
                xml.appendOpenTag("updates")
                    .appendOpenTag(parameters.mXMLInfoTagName)
                    .appendOpenTag(parameters.mXMLListTagName)

                for (guid in list) {
                    // GUIDs with no item are skipped, but they still count in list.size for the
                    // expected update count and for progress.
                    val syncableItem = mSyncServiceDataDelegate.getSyncableItemForGUID(guid) ?: continue

                    xml.append(syncableItem.getCloudV2XML(filePathHelper))
                    // Called before the request is sent, whatever its outcome.
                    mSyncServiceDataDelegate.willSendAddEditToServer(syncableItem)
                }

                xml.appendCloseTag(parameters.mXMLListTagName)
                    .appendCloseTag(parameters.mXMLInfoTagName)
                    .appendCloseTag("updates")

                val expectedUpdateCount = mUpdateCount + list.size
                // Set optimistically before sending. On success it is replaced by the server's
                // count. On error the optimistic value is kept.
                mUpdateCount = expectedUpdateCount
                val result = closeXML(xml)
                mLastSyncResponse = getResultXML(this, appConstants.connectUtilAppName, prefs, result, parameters)
                if (!mLastSyncResponse.isError) {
                    mProgress += list.size
                    sendProgressUpdate()

                    writeToLog("Update sent for: " + CLZStringUtils.concat(list, ", "))
                    val syncMeta = SyncMeta.parseSyncMeta(mLastSyncResponse.result)
                    mUpdateCount = syncMeta.updateCount
                    if ((syncMeta.updateCount != expectedUpdateCount) && (mIncrementalSyncFromUSN == -1)) {
                        // Worked example: mUpdateCount 100 and 3 items give an expected count of
                        // 103, so the USN is 103 - 4 = 99. That is one below the count before this
                        // chunk, so an incremental fetch re-reads everything this chunk could have
                        // touched.
                        val newIncrementalUSN = expectedUpdateCount - (list.size + 1)
                        mIncrementalSyncFromUSN = newIncrementalUSN
                        writeToLog("Expected update count mismatch, getting items from USN: $newIncrementalUSN")
                    }

                    // Box set cover paths already handled in this batch, so shared covers are sent once
                    val alreadyProcessedCovers: MutableSet<String> = LinkedHashSet()

                    // The response is walked as data > info > list > item. If any level is
                    // missing, no item gets serverDidUpdate and no covers are uploaded for this
                    // chunk.
                    val vtdNav = VTDHelp.navigatorInRootForXMLString(mLastSyncResponse.result)
                    if (VTDHelp.toFC(vtdNav, "data")
                        && VTDHelp.toFC(vtdNav, parameters.mXMLInfoTagName)
                        && VTDHelp.toFC(vtdNav, parameters.mXMLListTagName)
                        && VTDHelp.toFC(vtdNav, parameters.mXMLTagName)
                    ) {
                        do {
                            // Marks the current item element. The box set lookups below descend
                            // into a child, so the cursor is restored from here before each lookup
                            // and before moving to the next sibling.
                            val bookMark = BookMark(vtdNav)
                            val hash = VTDHelp.textForTag(vtdNav, "hash")
                            // Every hash in the response must resolve to a local item that is a
                            // Collectible. Otherwise the !! or the cast throws and aborts the
                            // sync.
                            val syncableItem = mSyncServiceDataDelegate.getSyncableItemForGUID(hash)!!
                            val collectible = syncableItem as Collectible

                            // The item is marked as updated before any cover upload, so a failed
                            // cover does not undo the item update.
                            mSyncServiceDataDelegate.serverDidUpdate(syncableItem, syncMeta)

                            // Front cover; sizes within 2 bytes of the server's count as the same file
                            val frontCoverFileSize = FilePathHelper.fileSize(collectible.cloudV2CoverPath)
                            val serverFrontCoverLargeSize = VTDHelp.intForTag(vtdNav, "coverfrontfilesizelarge").toLong()
                            val serverFrontCoverSize = VTDHelp.intForTag(vtdNav, "coverfrontfilesize").toLong()
                            val serverHasDefaultFrontCover = !TextUtils.isEmpty(VTDHelp.textForTag(vtdNav, "coverfrontdefault"))
                            val hasFrontCoverFile = frontCoverFileSize > 0L
                            val hasCustomFrontCover = collectible.cloudV2HasCustomCover
                            // Worked example: a local file of 10000 bytes against a server size of
                            // 10002 counts as the same, so nothing is uploaded. Against 10003 it
                            // differs. An upload needs a mismatch with both the large and the
                            // normal size.
                            val sameAsServerLargeFrontCover = Math.abs(frontCoverFileSize - serverFrontCoverLargeSize) <= 2L
                            val sameAsServerFrontCover = Math.abs(frontCoverFileSize - serverFrontCoverSize) <= 2L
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
                                // Each cover upload is expected to raise the server's update count
                                // by exactly one.
                                val expectedCoverUpdateCount = mUpdateCount + 1
                                val bytes = File(collectible.frontCoverLargePath!!).readBytes()
                                val mimeType = MimeUtil.getMimeTypeForFilePath(collectible.frontCoverLargePath!!)
                                val coverResponse = QueryExecutor.mangledQuery(
                                    this, appConstants.connectUtilAppName, prefs, parameters.mSyncURL, closeXML(coverXml),
                                    SyncResponseParser(), QueryExecutor.ImageUpload(bytes, mimeType, "picturefile", "filenme")
                                )
                                // A cover failure is reported to the delegate but does not replace
                                // mLastSyncResponse, so the sync continues with the next cover and
                                // item.
                                if (!coverResponse.isError) {
                                    val coverSyncMeta = SyncMeta.parseSyncMeta(coverResponse.result)
                                    writeToLog("Cover sent for: $hash")
                                    mUpdateCount = coverSyncMeta.updateCount
                                    if (expectedCoverUpdateCount != coverSyncMeta.updateCount && mIncrementalSyncFromUSN == -1) {
                                        // Worked example: mUpdateCount 50 gives an expected count
                                        // of 51 and a USN of 49, one below the count before this
                                        // upload.
                                        val newIncrementalUSN = expectedCoverUpdateCount - 2
                                        mIncrementalSyncFromUSN = newIncrementalUSN
                                        writeToLog("Expected update count mismatch, getting items from USN: $newIncrementalUSN")
                                    }
                                    mSyncServiceDataDelegate.serverDidReceiveCover(CoverUploadType.FRONT, syncableItem, coverSyncMeta)
                                } else {
                                    mSyncServiceDataDelegate.didReceiveErrorWhileUploadingCover(syncableItem, coverResponse.responseMessage)
                                }
                            }

                            // Back cover
                            val hasCustomBackCover = collectible.cloudV2HasCustomBackCover
                            val backCoverFileSize = FilePathHelper.fileSize(collectible.cloudV2BackCoverPath)
                            val hasBackCoverFile = backCoverFileSize > 0L
                            val serverBackCoverLargeSize = VTDHelp.intForTag(vtdNav, "coverbackfilesizelarge").toLong()
                            val serverBackCoverSize = VTDHelp.intForTag(vtdNav, "coverbackfilesize").toLong()
                            val sameAsServerLargeBackCover = Math.abs(backCoverFileSize - serverBackCoverLargeSize) <= 2L
                            val sameAsServerBackCover = Math.abs(backCoverFileSize - serverBackCoverSize) <= 2L
                            val serverHasDefaultBackCover = !TextUtils.isEmpty(VTDHelp.textForTag(vtdNav, "coverbackdefault"))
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
                            val hasCustomBoxSetFrontCover = syncableItem.cloudV2HasCustomBoxSetCover
                            val serverBoxSetFrontCoverSize: Long
                            val serverBoxSetFrontCoverLargeSize: Long
                            // toFC moves the cursor into the boxset element. Without a boxset
                            // element both server sizes are 0, so any custom local file over 2
                            // bytes counts as different and is uploaded.
                            if (VTDHelp.toFC(vtdNav, "boxset")) {
                                serverBoxSetFrontCoverSize = VTDHelp.intForTag(vtdNav, "coverfrontfilesize").toLong()
                                serverBoxSetFrontCoverLargeSize = VTDHelp.intForTag(vtdNav, "coverfrontfilesizelarge").toLong()
                            } else {
                                serverBoxSetFrontCoverSize = 0L
                                serverBoxSetFrontCoverLargeSize = 0L
                            }
                            // Restores the cursor to the item element, so the next lookup starts
                            // from the item and not from inside boxset.
                            bookMark.setCursorPosition()
                            val boxSetFrontCoverFile = if (collectible.getBoxSetFrontCoverPath(filePathHelper) != null) {
                                File(collectible.getBoxSetFrontCoverPath(filePathHelper))
                            } else {
                                null
                            }
                            // A null path or a missing file gives size 0, which counts as having
                            // no file and prevents an upload.
                            val boxSetFrontCoverFileSize = if (boxSetFrontCoverFile != null && boxSetFrontCoverFile.exists()) {
                                FileUtils.sizeOf(boxSetFrontCoverFile)
                            } else {
                                0L
                            }
                            // True when the local size is within 2 bytes of either the normal or
                            // the large server size.
                            val sameAsServerBoxSetFrontCover = !(Math.abs(boxSetFrontCoverFileSize - serverBoxSetFrontCoverSize) > 2L
                                    && Math.abs(boxSetFrontCoverFileSize - serverBoxSetFrontCoverLargeSize) > 2L)
                            val hasBoxSetFrontCoverFile = boxSetFrontCoverFileSize > 0L
                            // A box set cover shared by several items in one chunk is uploaded
                            // only once. LinkedHashSet.contains accepts a null path.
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
                                // The path is recorded even when the upload failed, so other items
                                // in this chunk do not retry the same shared cover.
                                val boxSetFrontCoverPath = collectible.getBoxSetFrontCoverPath(filePathHelper)
                                if (boxSetFrontCoverPath != null && boxSetFrontCoverPath.isNotEmpty()) {
                                    alreadyProcessedCovers.add(boxSetFrontCoverPath)
                                }
                            }

                            // Box set back cover
                            bookMark.setCursorPosition()
                            val hasCustomBoxSetBackCover = syncableItem.cloudV2HasCustomBoxSetBackCover
                            val serverBoxSetBackCoverSize: Long
                            val serverBoxSetBackCoverLargeSize: Long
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

                            // Must be restored before toNextSibling. Otherwise the sibling search
                            // would run from inside the boxset element and not from the item.
                            bookMark.setCursorPosition()
                        } while (VTDHelp.toNextSibling(vtdNav))
                    }
                } else {
                    Log.d("CloudV2SyncService", "Error for request:\n$result")
                }
            }
        }

        // Deletions are sent only if every update step succeeded and the sync was not cancelled.
        if (mLastSyncResponse.isError || isCancelled) {
            finishUp()

            return
        }

        val deletedGUIDs = mSyncServiceDataDelegate.getDeletedGUIDs()
        // With nothing to delete, no delete request is sent.
        if (deletedGUIDs.isEmpty()) {
            finishUp()
            return
        }

        val listOfLists = if (oneItemPerSend) {
            ListUtils.partition(deletedGUIDs, 1)
        } else {
            // The delete chunk size is separate from the update chunk size. mLastSycStateData must
            // be non-null here as well.
            ListUtils.partition(deletedGUIDs, mLastSycStateData!!.upDeleteChunkSize)
        }

        for (list in listOfLists) {
            if (isCancelled || mLastSyncResponse.isError) {
                break
            }

            // Sent before each chunk, so the UI shows progress even while a delete request is
            // still running.
            sendProgressUpdate()

            val xml = xmlMeta("delete", parameters)
            xml.appendOpenTag("deletes")
                .appendOpenTag(parameters.mXMLInfoTagName)
                .appendOpenTag(parameters.mXMLListTagName)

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
            // The log line and the progress increase happen whether or not the delete request
            // failed. Unlike updates, failed deletes still count toward progress.
            writeToLog("Deletes sent for: " + StringUtils.join(list, ", "))
            mProgress += list.size
            sendProgressUpdate()

            if (!mLastSyncResponse.isError) {
                val syncMeta = SyncMeta.parseSyncMeta(mLastSyncResponse.result)
                for (guid in list) {
                    // A null GUID is reported to the delegate as an empty string.
                    mSyncServiceDataDelegate.serverDidDelete(guid ?: "", syncMeta)
                }
            } else {
                // On error the loop check above stops the remaining delete chunks.
                Log.d("CloudV2SyncService", "Error for request:\n$result")
            }
        }

        // finishUp() is reached on every path: error, cancel, no deletions, or normal completion.
        finishUp()
    }
}
