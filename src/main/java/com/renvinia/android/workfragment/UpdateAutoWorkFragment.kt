/*
 * Runs an update pass over a list of collectible IDs on a background AsyncTask. For each linked
 * collectible it searches core data, downloads missing covers and saves the changes. start records
 * the count, notifies the listener and launches the inner task, which reports progress and, on
 * finishing or cancellation, builds an UpdateResult. If no listener is attached at that moment,
 * the result is held in updateResult until setUpdateAutoWorkFragmentListener is called again. Only
 * one task runs at a time, because start returns early while updateAsyncTask is non-null.
 */
package com.renvinia.android.workfragment

import android.app.Application
import android.os.AsyncTask
import android.util.Log
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.util.CoverDownloader
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.TIntListUtils
import com.google.inject.Inject
import com.google.inject.Injector
import gnu.trove.list.TIntList

class UpdateAutoWorkFragment : WorkFragment() {
  @Inject
  private lateinit var database: Database

  @Inject
  private lateinit var injector: Injector

  @Inject
  private lateinit var prefs: Prefs

  @Inject
  private lateinit var mIapHelper: IapHelper

  @Inject
  private lateinit var application: Application

  private var updateAutoWorkFragmentListener: UpdateAutoWorkFragmentListener? = null
  private var updateAsyncTask: UpdateAsyncTask? = null
  /**
   * Counts every ID passed to start, including missing or unlinked ones, so the reported progress
   * may end below this number.
   */
  var numberOfCollectibles = 0
    private set

  interface UpdateAutoWorkFragmentListener {
    fun onUpdateAutoWorkFragmentStart(fragment: UpdateAutoWorkFragment)
    fun onUpdateAutoWorkFragmentProgress(fragment: UpdateAutoWorkFragment, progress: Int, message: String?)
    fun onUpdateAutoWorkFragmentDone(fragment: UpdateAutoWorkFragment, result: UpdateResult)
  }

  /**
   * When no search failed, errorMessage is empty and responseCode is -1. Updated and unchanged are
   * counted once per search result, so a collectible with two searches can add two.
   */
  class UpdateResult(val isError: Boolean, val errorMessage: String, val responseCode: Int,
                     val updatedCollectibles: Int, val unchangedCollectibles: Int, val unlinkedCollectibles: Int)

  fun setUpdateAutoWorkFragmentListener(updateAutoWorkFragmentListener: UpdateAutoWorkFragmentListener) {
    this.updateAutoWorkFragmentListener = updateAutoWorkFragmentListener
    /**
     * Clears the stored result before delivering it, so each result reaches a listener only once.
     */
    updateResult?.let { result ->
      updateResult = null
      this.updateAutoWorkFragmentListener?.onUpdateAutoWorkFragmentDone(this, result)
    }
  }

  fun start(collectibleIDs: TIntList, updateAutoWorkFragmentListener: UpdateAutoWorkFragmentListener) {
    // A call made while a task is running is ignored, and so is its listener argument.
    if (updateAsyncTask != null) return

    assert(this::database.isInitialized)
    assert(this::injector.isInitialized)
    assert(this::prefs.isInitialized)
    assert(this::mIapHelper.isInitialized)
    assert(this::application.isInitialized)

    numberOfCollectibles = collectibleIDs.size()
    this.updateAutoWorkFragmentListener = updateAutoWorkFragmentListener
    this.updateAutoWorkFragmentListener?.onUpdateAutoWorkFragmentStart(this)

    updateAsyncTask = UpdateAsyncTask()
    updateAsyncTask?.setCollectibles(collectibleIDs)
    updateAsyncTask?.execute()
  }

  fun cancel() {
    // doInBackground checks isCancelled between collectibles and between searches, so the current
    // search still finishes before the loop stops.
    updateAsyncTask?.cancel(true)
  }

  private var updateResult: UpdateResult? = null

  private inner class UpdateAsyncTask : AsyncTask<Void?, Void?, Void?>() {
    private var mCollectibles: TIntList? = null
    private var mProgress = 0
    private var mMessage: String? = null

    private var mIsError = false
    private var mResponseCode = -1
    private var mErrorMessage: String = ""
    private var mUpdatedCollectibles = 0
    private var mUnchangedCollectibles = 0
    private var mNotLinkedCollectibles = 0

    fun setCollectibles(collectibleIDs: TIntList) {
      mCollectibles = collectibleIDs
    }

    override fun onProgressUpdate(vararg values: Void?) {
      super.onProgressUpdate(*values)
      // Progress values are read from fields written in doInBackground, not passed as arguments.
      updateAutoWorkFragmentListener?.onUpdateAutoWorkFragmentProgress(this@UpdateAutoWorkFragment, mProgress, mMessage)
    }

    override fun doInBackground(vararg params: Void?): Void? {
      for (collectibleID in TIntListUtils.emptyIfNull(mCollectibles)) {
        if (isCancelled) break

        val c = database.getCollectible(collectibleID)
        // IDs with no stored collectible add to no total and do not advance progress.
        if (c != null) {
          // Unlinked collectibles are counted separately and skipped before progress is published
          // or advanced.
          if (!c.isLinked()) {
            mNotLinkedCollectibles++
            continue
          }

          mMessage = c.updateAutoProgressString
          publishProgress()

          for (search in c.generateCoreSearches(CoreSearchParametersBase(application, mIapHelper, prefs))) {
            // Cancelling partway through a collectible returns at once, so mProgress is not
            // advanced for it.
            if (isCancelled) return null

            val parentDetailsSearchTime = System.currentTimeMillis()

            val response = search.startSearchingSynchronously()
            // The first failed search ends the whole run. The error fields and the counts gathered
            // so far go into the UpdateResult.
            if (response.isError) {
              mIsError = true
              mErrorMessage = response.responseMessage ?: ""
              mResponseCode = response.responseCode
              return null
            }

            val result = search.getSearchResult()
            if (result != null) {
              result.parseCoverURLS()

              val coverDownloader = injector.getInstance(CoverDownloader::class.java)
              coverDownloader.setCovers(result)
              // A cover is fetched only when the collectible lacks it. The backdrop also requires
              // the preference to be enabled.
              coverDownloader.setShouldDownloadFrontCover(!c.hasFrontCover())
              coverDownloader.setShouldDownloadBackdrop(!c.hasBackdrop() && prefs.backdropDownloadEnabled)
              coverDownloader.downloadCoversForCollectible(c)

              // Starts as true if a cover changed. For example, with no new cover but changed
              // data, the update below sets it to true and the result counts as updated.
              var updated = coverDownloader.didUpdateACover()
              Log.d(LOG, "Details searched in " + (System.currentTimeMillis() - parentDetailsSearchTime) + "ms")

              val centralDataUpdateTime = System.currentTimeMillis()

              val params = CoreSearchParametersBase(application, mIapHelper, prefs)
              if (c.updateWithSearchResult(search.getSearchResult(), Collectible.UpdateFromCoreType.UPDATE_FROM_CORE, false, params)) {
                c.setDirty(true)
                updated = true
              }

              Log.d(LOG, "Central data updated in " + (System.currentTimeMillis() - centralDataUpdateTime) + "ms")

              // Saved after every search result, whether or not anything changed.
              database.saveCollectibleChanges(c)

              if (updated) {
                mUpdatedCollectibles++
              } else {
                mUnchangedCollectibles++
              }
            }
          }

          mProgress++
        }
      }

      return null
    }

    override fun onCancelled(aVoid: Void?) {
      super.onCancelled(aVoid)
      // Routes cancellation through onPostExecute, so the listener still gets a result with
      // partial counts and updateAsyncTask is cleared.
      onPostExecute(aVoid)
    }

    override fun onPostExecute(aVoid: Void?) {
      super.onPostExecute(aVoid)

      val result = UpdateResult(
              mIsError, mErrorMessage, mResponseCode, mUpdatedCollectibles,
              mUnchangedCollectibles, mNotLinkedCollectibles
      )
      if (updateAutoWorkFragmentListener != null) {
        updateAutoWorkFragmentListener?.onUpdateAutoWorkFragmentDone(this@UpdateAutoWorkFragment, result)
      } else {
        // Kept until a listener is set again
        updateResult = result
      }
      // Clearing the reference lets start launch a new task.
      updateAsyncTask = null
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // With the listener gone, a result that arrives later is stored in updateResult instead of
    // being delivered.
    updateAutoWorkFragmentListener = null
  }

  companion object {
    private val LOG = UpdateAutoWorkFragment::class.java.simpleName
  }
}
