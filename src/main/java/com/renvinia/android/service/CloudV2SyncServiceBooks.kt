/*
 * Provides the books variant of the cloud sync service. It supplies the book database, preferences
 * and path helper, plus core update settings that carry the genre and subject download
 * preferences. It also supplies cover requests keyed by collectible id and decides whether box set
 * front and back covers must be re-downloaded or cleared. initCoverDownloadDelegate must run
 * before getCoverDownloadDelegate. Otherwise the lateinit delegate throws
 * UninitializedPropertyAccessException.
 */
package com.renvinia.android.service

import com.renvinia.XMLStringBuilder
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.search.CoreUpdateSettingsBooks
import com.renvinia.android.sync.CoverDownloadDelegate
import com.renvinia.android.sync.RegularCoverDownloadDelegate
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.util.FilePathHelperBooks
import com.renvinia.android.util.VTDHelp
import org.apache.commons.io.FileUtils
import java.io.File
import kotlin.math.abs

class CloudV2SyncServiceBooks : CloudSyncService() {
  /**
   * These are taken from the application singleton when the service is constructed.
   */
  override val database: BookDatabase = CLZApplicationBooks.instance.database
  private val bookPrefs: BookPrefs = CLZApplicationBooks.instance.prefs
  override val filePathHelper: FilePathHelperBooks = CLZApplicationBooks.instance.filePathHelper
  override val udfDefinitionXmlPath: String = "data/bookinfo/udfdefinitions"

  private lateinit var coverDownloadDelegate: RegularCoverDownloadDelegate

  /**
   * Books add nothing to the get-chunk request XML.
   */
  override fun appendAdditionalGetChunkXml(xmlBuilder: XMLStringBuilder) {
  }

  override fun getCoreUpdateSettings(updateFromCoreType: Collectible.UpdateFromCoreType, updateAll: Boolean): CoreUpdateSettings {
    return CoreUpdateSettingsBooks(updateFromCoreType, updateAll, bookPrefs.coreDownloadGenres, bookPrefs.coreDownloadSubjects)
  }

  override fun getCoverDownloadDelegate(): CoverDownloadDelegate {
    return coverDownloadDelegate
  }

  override fun initCoverDownloadDelegate() {
    coverDownloadDelegate = RegularCoverDownloadDelegate(database)
  }

  override fun getNewCoverRequest(urlString: String,
                                  coverType: CoverType,
                                  timestamp: Long,
                                  collectible: Collectible): LazyCoverLoader.CoverRequest {
    // The request keeps only the collectible's id, not the object itself.
    return LazyCoverLoaderBooks.CoverRequestBook(collectible.id, urlString, coverType, timestamp)
  }

  override fun processBoxSetCovers(collectible: Collectible, syncItem: SyncItem) {
    // The bookmark cursor is reset before the navigator below is read for box set tags.
    syncItem.bookMark.setCursorPosition()
    // This cast throws ClassCastException if the collectible is not a Book.
    val boxSet = (collectible as Book).boxSet
    val nav = syncItem.bookMark.nav

    // check to see if the boxset cover needs to be updated
    if (boxSet != null && VTDHelp.toFC(nav, "boxset")) {
      val coverLargeLink = VTDHelp.textForTag(nav, "coverfrontlarge")

      // get the remote file sizes
      val coverFrontFileSmall = VTDHelp.intForTag(nav, "coverfrontfilesize")
      val coverFrontFileLarge = VTDHelp.intForTag(nav, "coverfrontfilesizelarge").toLong()

      // get the local file size
      val boxSetImageFile = File(boxSet.getBoxSetImagePath(filePathHelper))
      var localFrontCoverSize: Long = 0
      if (boxSetImageFile.exists()) {
        localFrontCoverSize = FileUtils.sizeOf(boxSetImageFile)
      }
      val smallDiff = abs(localFrontCoverSize - coverFrontFileSmall.toLong())
      val largeDiff = abs(localFrontCoverSize - coverFrontFileLarge)

      // compare the 2 sizes
      val coverUpToDate = smallDiff <= 2 || largeDiff <= 2
      // A remote small size of 0 never triggers a download. A missing large link clears the local
      // cover even when the sizes match.
      if (coverFrontFileSmall != 0 && !coverUpToDate && !coverLargeLink.isNullOrEmpty()) {
        // we need an update
        val coverRequest = LazyCoverLoaderBooks.CoverRequestBook(boxSet.id, coverLargeLink, CoverType.BOX_SET_FRONT, 0L)
        CLZApplicationBooks.instance.database.helper.addRequestToQueue(coverRequest, CLZApplicationBooks.instance.lazyCoverLoader)
      } else if (coverLargeLink.isNullOrEmpty()) {
        // no link to download a new front cover, so drop the local one
        boxSet.clearFrontCover(filePathHelper)
      }
      val coverBackLargeLink = VTDHelp.textForTag(nav, "coverbacklarge")

      // get the remote file sizes
      val coverBackFileSmall = VTDHelp.intForTag(nav, "coverbackfilesize")
      // Unlike the front large size, this value is converted to Long only at the subtraction
      // below.
      val coverBackFileLarge = VTDHelp.intForTag(nav, "coverbackfilesizelarge")

      // get the local file size
      val boxSetBackImageFile = File(boxSet.getBoxSetBackCoverImagePath(filePathHelper))
      var localBackCoverSize: Long = 0
      if (boxSetBackImageFile.exists()) {
        localBackCoverSize = FileUtils.sizeOf(boxSetBackImageFile)
      }
      val smallDiffBack = abs(localBackCoverSize - coverBackFileSmall.toLong())
      val largeDiffBack = abs(localBackCoverSize - coverBackFileLarge.toLong())

      // compare the 2 sizes
      val coverUpToDateBack = smallDiffBack <= 2 || largeDiffBack <= 2
      // The back cover follows the same rules as the front: download when the small size is
      // non-zero, the cover is out of date and a link exists; clear the local file when there is
      // no link.
      if (coverBackFileSmall != 0 && !coverUpToDateBack && !coverBackLargeLink.isNullOrEmpty()) {
        // we need an update
        val coverRequest = LazyCoverLoaderBooks.CoverRequestBook(boxSet.id, coverBackLargeLink, CoverType.BOX_SET_BACK, 0L)
        CLZApplicationBooks.instance.database.helper.addRequestToQueue(coverRequest, CLZApplicationBooks.instance.lazyCoverLoader)
      } else if (coverBackLargeLink.isNullOrEmpty()) {
        // no link to download a new back cover, so drop the local one
        boxSet.clearBackCover(filePathHelper)
      }
    }
  }

}
