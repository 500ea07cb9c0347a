/*
 * Builds and shows a bottom-left anchored menu of all sub-collections, with the current one
 * marked, then handles the user's choice. Choosing manage collections closes the menu and opens
 * the management screen. Choosing a sub-collection closes it, saves its hash in prefs, notifies
 * the activity and scrolls the collections bar to that entry.
 */
package com.renvinia.android.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.main.CollectionsMenuDialogFragment
import com.renvinia.android.main.CustomContentDialogFragment
import kotlinx.coroutines.launch

suspend fun MainLayoutActivity.showCollectionsMenu(source: View) {
	val collectionsMenuDialogFragment = CollectionsMenuDialogFragment()
	collectionsMenuDialogFragment.subCollections = database.helper.getSubCollections()
	collectionsMenuDialogFragment.currentCollectionHash = prefs.currentCollectionHash ?: ""
	collectionsMenuDialogFragment.setAnchor(CustomContentDialogFragment.Anchor.BOTTOM_LEFT)
	collectionsMenuDialogFragment.setSource(source)
	collectionsMenuDialogFragment.listener = object : CollectionsMenuDialogFragment.Listener {
		override fun didSelectManageCollections(fragment: CollectionsMenuDialogFragment) {
			collectionsMenuDialogFragment.dismiss()
			showManageCollectionsActivity()
		}

		override fun didSelectSubCollection(
			fragment: CollectionsMenuDialogFragment,
			subCollection: SubCollectionBase
		) {
			collectionsMenuDialogFragment.dismiss()
			// Saved before didSelectSubCollection so that the scroll lookup below reads the new
			// hash.
			prefs.currentCollectionHash = subCollection.hash
			didSelectSubCollection(subCollection)

			// Scroll the collections bar to the newly selected collection
			lifecycleScope.launch {
				// Fetched inside a coroutine because this listener callback is not a suspend
				// function.
				val subCollections = database.helper.getSubCollections()
				var hashIndex = -1
				// The first match wins, so if the third entry matches, hashIndex becomes 2.
				for ((i, testSubCollection) in subCollections.withIndex()) {
					if (testSubCollection.hash == prefs.currentCollectionHash) {
						hashIndex = i
						break
					}
				}
				// An index of -1 means nothing matched, so the bar keeps its position.
				if (hashIndex >= 0) collectionsBarRecyclerViewLayoutManager.scrollToPosition(
					hashIndex
				)
			}
		}
	}
	collectionsMenuDialogFragment.show(supportFragmentManager, "hee")
}
