package com.renvinia.android.database

import com.renvinia.android.folder.FolderItem

internal class FolderItemCursorLooper(private val item: FolderItem, private val classId: Int) : DatabaseHelper.CursorLooper {

	override fun iterate(index: Int, cursor: DatabaseHelper.WrappedCursor) {
		when (classId) {
			// Both read-status queries select only book.id, so column 0 is the collectible id.
			0, 1 -> item.addCollectible(cursor.getInt(0))
			else -> DatabaseHelperBooksFolderCollectiblesReadDate2.addDateCollectible(item, index, cursor)
		}
	}
}
