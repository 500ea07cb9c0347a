/*
 * Merges one downloaded sync item into its local collectible and then queues whatever cover
 * downloads that collectible still needs. The collectible is found by the item's guid and its
 * fields are updated from the item. Cover URLs are parsed from the core data bookmark, and the
 * collectible is saved with the sync variables. Front covers, and back covers if the preference
 * allows, are then checked against remote file sizes. Box set covers are handled next. Listeners
 * are notified last, on the main thread.
 */
package com.renvinia.android.service

import android.text.TextUtils
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.util.VTDHelp
import org.apache.commons.lang3.StringUtils
import java.io.File
import kotlin.math.abs

internal suspend fun updateLocal(
  cloudSyncService: CloudSyncService,
  syncItem: SyncItem,
  syncParameters: CloudSyncService.SyncParameters,
  msyncServiceDataDelegate: CloudSyncService.SyncServiceDataDelegateImpl,
  syncMeta: CloudSyncService.SyncMeta,
) {
  // If no local collectible has this guid, the item is ignored and nothing is saved or queued.
  val collectible = cloudSyncService.database.getCollectibleForConnectHash(syncItem.guid) ?: return
  // When the custom-cover flag changes, the existing front covers are cleared before the item's
  // data is applied.
  if (syncItem.hasCustomFrontCover != collectible.hasCustomCover()) {
    collectible.clearFrontCovers()
  }
  collectible.updateWithSyncItem(syncItem, cloudSyncService.filePathHelper, cloudSyncService.prefs)
  collectible.setHasCustomCover(syncItem.hasCustomFrontCover)
  var frontUrl: String? = null
  var frontTimestamp: Long = 0
  var backUrl: String? = null
  // Without a core bookmark, the fallback front and back URLs stay null and the front timestamp
  // stays 0, so no fallback request is queued.
  val coreDataBookMark = cloudSyncService.getCoreDataBookMark(syncItem.bookMark, syncParameters)
  if (coreDataBookMark != null) {
    val coverDownloadDelegate = cloudSyncService.getCoverDownloadDelegate()
    val coverUrls = coverDownloadDelegate.parseCoverUrls(
      coreDataBookMark)
    frontUrl = coverUrls.frontCoverUrl
    frontTimestamp = coverUrls.frontCoverTimestamp
    backUrl = coverUrls.backCoverUrl
  }
  msyncServiceDataDelegate.saveCollectibleAndSyncVars(collectible,
                                                      syncItem.usn,
                                                      syncMeta.time,
                                                      syncMeta.userID,
                                                      syncMeta.clearCount)

  // look through the book mark for front cover connect urls
  val bookMark = syncItem.bookMark
  val nav = VTDHelp.getNavigatorAtBookMark(bookMark)
  val frontLargeSize = VTDHelp.intForTag(nav, "coverfrontfilesizelarge")

  // The local size stays 0 when there is no stored path or reading fails. File.length() also
  // returns 0 for a missing file, so a deleted cover counts as not downloaded.
  var downloadedCoverFrontSize: Long = 0
  if (StringUtils.isNotEmpty(collectible.frontCoverLargePath)) {
    downloadedCoverFrontSize = try {
      val coverFile = File(collectible.frontCoverLargePath!!)
      coverFile.length()
    } catch (e: Exception) {
      e.printStackTrace()
      0
    }

  }
  var coverFrontLinkLarge: String? = null
  // The large link is read when a remote size exists but nothing is stored locally, when the size
  // is -1 and nothing is stored, or when sizes differ by more than 2 bytes. For example, remote
  // 50000 and local 49999 skips the download, while remote 50000 and local 0 fetches it.
  if (frontLargeSize > 0 && downloadedCoverFrontSize == 0L
    || frontLargeSize == -1 && downloadedCoverFrontSize == 0L
    || frontLargeSize > 0 && downloadedCoverFrontSize > 0 && abs(
      downloadedCoverFrontSize - frontLargeSize) > 2) {
    coverFrontLinkLarge = VTDHelp.textForTag(nav, "coverfrontlarge")
  }
  // The large link takes priority. The smaller URL is used only when no large front cover path is
  // stored at all.
  if (!coverFrontLinkLarge.isNullOrEmpty()) {
    val request = cloudSyncService.getNewCoverRequest(coverFrontLinkLarge, CoverType.FRONT, 0L, collectible)
    cloudSyncService.database.helper.addRequestToQueue(request, cloudSyncService.lazyCoverLoader)
  } else { // look for the smaller cover version
    if (TextUtils.isEmpty(collectible.frontCoverLargePath)) {
      bookMark.setCursorPosition()
      if (!frontUrl.isNullOrEmpty()) {
        val request = cloudSyncService.getNewCoverRequest(frontUrl,
                                                          CoverType.FRONT,
                                                          frontTimestamp,
                                                          collectible)
        cloudSyncService.database.helper.addRequestToQueue(request, cloudSyncService.lazyCoverLoader)
      }
    }
  }

  // Back covers are handled only when the preference is on. Box set covers below are processed
  // either way.
  if (cloudSyncService.prefs.downloadBackCoversEnabled()) {
    if (syncItem.hasCustomBackCover != collectible.hasCustomBackCover()) {
      collectible.clearBackCover()
    }
    collectible.setHasCustomBackCover(syncItem.hasCustomBackCover)

    val bookMark1 = syncItem.bookMark
    val nav1 = VTDHelp.getNavigatorAtBookMark(bookMark1)
    val backLargeSize = VTDHelp.intForTag(nav1, "coverbackfilesizelarge")
    var downloadedCoverBackSize: Long = 0

    if (StringUtils.isNotEmpty(collectible.backCoverPath)) {
      downloadedCoverBackSize = try {
        val coverFile = File(collectible.backCoverPath!!)
        coverFile.length()
      } catch (e: Exception) {
        e.printStackTrace()
        0
      }

    }
    var coverBackLinkLarge: String? = null
    // Same rule as the front cover, applied to the back cover size and its stored path.
    if (backLargeSize > 0 && downloadedCoverBackSize == 0L
      || backLargeSize == -1 && downloadedCoverBackSize == 0L
      || backLargeSize > 0 && downloadedCoverBackSize > 0 && abs(downloadedCoverBackSize - backLargeSize) > 2) {
      coverBackLinkLarge = VTDHelp.textForTag(nav1, "coverbacklarge")
    }
    if (!coverBackLinkLarge.isNullOrEmpty()) {
      val request = cloudSyncService.getNewCoverRequest(coverBackLinkLarge,
                                                        CoverType.BACK,
                                                        0L,
                                                        collectible)
      cloudSyncService.database.helper.addRequestToQueue(request, cloudSyncService.lazyCoverLoader)
    } else { // look for the smaller cover version
      if (TextUtils.isEmpty(collectible.backCoverPath)) {
        bookMark1.setCursorPosition()
        if (!backUrl.isNullOrEmpty()) {
          // Unlike the front fallback, the back fallback request always passes timestamp 0.
          val request1 = cloudSyncService.getNewCoverRequest(backUrl, CoverType.BACK, 0L, collectible)
          cloudSyncService.database.helper.addRequestToQueue(request1, cloudSyncService.lazyCoverLoader)
        }
      }
    }
  }
  cloudSyncService.processBoxSetCovers(collectible, syncItem)
  // Listeners run on the main thread after all cover requests for this item have been queued.
  cloudSyncService.mMainThreadHandler.post {
    cloudSyncService.mSyncServiceListeners.forEach { listener ->
      listener.didUpdateLocal(cloudSyncService, collectible)
    }
  }
}
