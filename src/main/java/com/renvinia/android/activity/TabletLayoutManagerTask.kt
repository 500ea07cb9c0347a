/*
 * The meaning of first, second, third and number depends on myType: 0 and 1 pass them to
 * applyFragmentUpdate or applyListUpdate, and any other value makes one upload attempt. Each
 * branch casts them to fixed types, so the caller must match them to myType or run() throws
 * ClassCastException.
 */
package com.renvinia.android.activity

import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import com.renvinia.android.fragment.CollectibleListFragment
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationException

// Runs one of several unrelated tasks, selected by myType.
class TabletLayoutManagerTask(
	private val first: Any,
	private val second: Any,
	private val number: Int,
	private val third: Any,
	private val myType: Int
) : Runnable {

	override fun run() {
		when (myType) {
			0 -> {
				val folderItemFragment = first as Fragment
				val tabletLayoutManager = second as MainLayoutActivity.TabletLayoutManager
				val selectedPosition = number
				val folderItemController = third as FolderItemController
				applyFragmentUpdate(folderItemFragment, tabletLayoutManager, selectedPosition, folderItemController)
			}

			1 -> {
				val collectibleListFragment = first as CollectibleListFragment
				// The element type is not checked at runtime.
				val localFolderItems = second as List<FolderItem>
				val selectedPosition = number
				val activity = third as MainLayoutActivity
				applyListUpdate(collectibleListFragment, localFolderItems, selectedPosition, activity)
			}
			else -> {
				val uploader = first as Uploader
				val context = second as TransportContext
				val task = third as Runnable
				val guard = uploader.guard
				val attemptNumber = number
				try {
					val eventStore = uploader.eventStore
					guard.runCriticalSection(eventStore::recentPersistedEventsQty)
					val connectivityManager =
						uploader.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
					val networkInfo = connectivityManager.activeNetworkInfo
					// With no connected network the next attempt is scheduled as attemptNumber +
					// 1, for example 3 after attempt 2. The return still runs task through
					// finally.
					if (networkInfo == null || !networkInfo.isConnected) {
						guard.runCriticalSection {
							uploader.workScheduler.schedule(context, attemptNumber + 1)
						}
						return
					}
					uploader.logAndUpdateState(context, attemptNumber)
				} catch (e: SynchronizationException) {
					// If a critical section fails, the next attempt is still scheduled, with false
					// as the extra argument.
					uploader.workScheduler.schedule(context, attemptNumber + 1, false)
				} finally {
					// Runs on every path, whether the attempt succeeds, is rescheduled or fails.
					task.run()
				}
			}
		}
	}
}
