/*
 * Turns cover download progress reports into updates of the sync screen's image progress bar and
 * close button. While images are pending, it shows the bar with progress and a status message.
 * Once none are pending, it sets the button text. If the sync service is absent or stopped, it
 * then marks the bar done and resets the shared loader's counters. Updates to the bar and button
 * are posted to the bar's view queue, so they run on the UI thread.
 */
package com.renvinia.android.fragment

import android.view.View
import com.renvinia.android.CLZApplication
import com.renvinia.android.service.LazyCoverLoader

class CloudSyncFragmentLazyListener(private val fragment: CloudSyncFragment) : LazyCoverLoader.Listener {
    override fun didUpdateQueue(pendingImageCount: Int, fetchedImageCount: Int, totalImageCount: Int, result: LazyCoverLoader.CoverDownloadResult, didHitLimit: Boolean, isNetworkConnected: Boolean) {
        if (pendingImageCount > 0) {
            // Visibility changes at once; only the updates below wait in the posted block.
            fragment.binding.imageProgressBar.visibility = View.VISIBLE
            fragment.binding.imageProgressBar.post {
                fragment.binding.imageProgressBar.setProgress(fetchedImageCount, totalImageCount)
                fragment.binding.greenCloseButton.setText(fragment.imageSyncingButtonText)
                // A hit limit outranks a lost connection: when both are true, the plain paused
                // message is shown without the network reason.
                if (didHitLimit) {
                    fragment.binding.imageProgressBar.setProgressMessage("Image download paused.")
                } else if (!isNetworkConnected) {
                    fragment.binding.imageProgressBar.setProgressMessage("Image download paused: No internet connection.")
                } else {
                    fragment.binding.imageProgressBar.setProgressMessage("Downloading images...")
                }
            }
            return
        }
        fragment.binding.imageProgressBar.post {
            if (pendingImageCount > 0) {
                fragment.binding.greenCloseButton.setText(fragment.imageSyncingButtonText)
            } else {
                fragment.binding.greenCloseButton.setText(fragment.doneButtonText)
            }
            val syncService = fragment.cloudSyncService
            // Without a running sync service the image download is finished.
            if (syncService == null || !syncService.isRunning()) {
                fragment.binding.imageProgressBar.setDone()
                CLZApplication.getInstance().lazyCoverLoader.resetCounters()
                return@post
            }
            fragment.binding.imageProgressBar.setProgress(fetchedImageCount, totalImageCount)
        }
    }
}
