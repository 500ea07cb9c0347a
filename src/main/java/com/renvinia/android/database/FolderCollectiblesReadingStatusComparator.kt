/*
 * Orders values by their normalizedSortName, casting each one to FolderItem, whatever T is.
 */
package com.renvinia.android.database

import com.renvinia.android.folder.FolderItem

class FolderCollectiblesReadingStatusComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as FolderItem).normalizedSortName, (b as FolderItem).normalizedSortName)
    }
}
