/*
 * Saves a newly chosen sort option and direction for the current collection's type, refreshes
 * every fragment, then logs the choice as an analytics event.
 */
package com.renvinia.android.activity

import android.os.Bundle
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.main.SortOptionsActivity
import com.renvinia.android.sorting.SortOption

suspend fun MainLayoutActivity.applySortOption(
	newSortOption: SortOption<*>,
	output: SortOptionsActivity.SortOptionsActivityOutput,
) {
	val subCollection = database.helper.getSubCollections()
		.firstOrNull { it.hash == prefs.currentCollectionHash }
	// If no sub-collection matches the current hash, the settings are stored under type id 0.
	val collectionTypeId = subCollection?.collectionTypeId ?: 0

	prefs.setSavedSortOptionConfig(newSortOption, collectionTypeId)
	prefs.setSavedSortOrderIsAscending(output.newSortAsc, collectionTypeId)
	// Runs only after both settings are saved.
	refreshAllFragments()

	val eventParams = Bundle()
	// For example, an identifier X with newSortAsc false gives X-desc.
	val configValue = buildString {
		append(newSortOption.sortOptionIdentifier)
		append('-')
		append(if (output.newSortAsc) "asc" else "desc")
	}
	eventParams.putString("sort_field", configValue)
	AnalyticsHelper.logEvent("set_sorting", eventParams)
}
