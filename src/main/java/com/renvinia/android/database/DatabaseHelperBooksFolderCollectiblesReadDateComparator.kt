package com.renvinia.android.database

import com.renvinia.android.folder.FolderItem
import kotlin.comparisons.compareValues

class DatabaseHelperBooksFolderCollectiblesReadDateComparator : Comparator<FolderItem> {

	override fun compare(left: FolderItem, right: FolderItem): Int {
		// Arguments are swapped, so items sort by normalized name in descending order.
		return compareValues(right.normalizedSortName, left.normalizedSortName)
	}
}
