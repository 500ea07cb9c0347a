/*
 * Adapts the cursor loop to date grouping by passing each row, with the mode, the none folder and
 * the shared folder map, to addCollectibleByDateMode.
 */
package com.renvinia.android.database

import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.NoneFolderItem

internal class UdfFolderDateCursorLooper(
    private val mode: DateFolderMode,
    private val noneItem: NoneFolderItem,
    private val idToItemMap: MutableMap<DatabaseHelper.YearMonthDay, FolderItem>
) : DatabaseHelper.CursorLooper {
    override fun iterate(count: Int, wrappedCursor: DatabaseHelper.WrappedCursor) {
        addCollectibleByDateMode(mode, noneItem, idToItemMap, count, wrappedCursor)
    }
}
