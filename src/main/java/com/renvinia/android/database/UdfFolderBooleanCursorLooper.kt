/*
 * Adapts the cursor loop to Yes/No grouping by passing each row unchanged to
 * addCollectibleByBoolean along with the two target folders.
 */
package com.renvinia.android.database

import com.renvinia.android.folder.FolderItem

internal class UdfFolderBooleanCursorLooper(
    private val yesItem: FolderItem,
    private val noItem: FolderItem
) : DatabaseHelper.CursorLooper {
    override fun iterate(count: Int, wrappedCursor: DatabaseHelper.WrappedCursor) {
        addCollectibleByBoolean(yesItem, noItem, count, wrappedCursor)
    }
}
