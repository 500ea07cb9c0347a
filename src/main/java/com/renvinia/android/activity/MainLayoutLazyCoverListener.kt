/*
 * Reports cover-download progress to the main screen. While the queue is non-empty, the bottom-bar
 * progress bar shows progress and a status message. When the queue drains, bars and buttons are
 * refreshed and loader counters are reset unless a sync is running. Finished front covers are
 * pushed into cached partial results and both fragments.
 */
package com.renvinia.android.activity

import androidx.lifecycle.lifecycleScope
import com.renvinia.android.CLZApplication
import com.renvinia.android.service.CoverType
import com.renvinia.android.service.LazyCoverLoader
import kotlinx.coroutines.launch

class MainLayoutLazyCoverListener(private val activity: MainLayoutActivity) : LazyCoverLoader.Listener {
	override fun didUpdateQueue(queueSize: Int, progress: Int, max: Int, coverDownloadResult: LazyCoverLoader.CoverDownloadResult?, isConnectionPaused: Boolean, isNetworkAvailable: Boolean) {
		if (queueSize > 0) {
			val queue = activity.bottomBarCoverQueue
			// post defers the progress-bar update to the view's message queue.
			queue.post {
				val progressBar = activity.bottomBarCoverQueueProgressBar

				progressBar.setProgress(progress, max)

				// A paused connection takes precedence over a missing network when choosing the
				// message.
				if (isConnectionPaused) {
					progressBar.setProgressMessage("Image download paused.")
				} else if (!isNetworkAvailable) {
					progressBar.setProgressMessage("Image download paused: No internet connection.")
				} else {
					progressBar.setProgressMessage("Downloading images...")
				}
			}
		} else {
			activity.lifecycleScope.launch {
				activity.layoutManager.updateScrollableBottomBar()
				activity.layoutManager.updateFloatingActionButtons()
				activity.layoutManager.updateBottomBars(activity.iapHelper.getLicense())
			}

			// The != true check treats a null sync service as not running, so the counters reset
			// in that case.
			if (activity.cloudV2SyncService?.isRunning != true) {
				CLZApplication.instance.lazyCoverLoader.resetCounters()
			}
		}

		// Only front covers update partial results, and the enum is compared by identity.
		if (coverDownloadResult != null && coverDownloadResult.coverType === CoverType.FRONT) {
			val partialResult = activity.partialResultsCache?.getPartialResultFor(coverDownloadResult.id)
			if (partialResult != null) {
				partialResult.fullCoverPath = coverDownloadResult.coverPath

				activity.updatePartialResultWithCoverDownloadResult(partialResult, coverDownloadResult)

				activity.detailFragment.didUpdateCoverForPartialResult(partialResult)
				activity.listFragment.didUpdateCoverForPartialResult(partialResult)
			}

			activity.lazyDownloaderDidDownload(coverDownloadResult)
		}
	}
}
