/*
 * Enables the detail fragment's bottom system-bar margin unless the collections bar is shown with
 * two or more subcollections.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.setDetailBottomMargin() {
	val detailFragment = detailFragment
	val prefs = prefs
	if (!prefs.showCollectionsBar) {
		detailFragment.setBottomSystemBarMarginEnabled(true)
		return
	}

	val database = database
	val subCollections = database.helper.getSubCollections()

	detailFragment.setBottomSystemBarMarginEnabled(subCollections.size <= 1)
}
