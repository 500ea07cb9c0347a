/*
 * Sets the fragment's bottom system-bar margin flag from the collections-bar preference and the
 * number of subcollections.
 */
package com.renvinia.android.activity

import com.renvinia.android.fragment.FolderItemFragment

internal suspend fun FolderItemFragment.setFolderItemBottomMargin(activity: MainLayoutActivity) {
	val prefs = activity.prefs
	if (!prefs.showCollectionsBar) {
		bottomSystemBarMarginEnabled = true
		return
	}

	val database = activity.database
	val subCollections = database.helper.getSubCollections()

	// For example, one subcollection gives true and three give false.
	bottomSystemBarMarginEnabled = subCollections.size <= 1
}
