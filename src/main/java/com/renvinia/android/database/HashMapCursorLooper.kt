package com.renvinia.android.database

import com.renvinia.android.folder.FolderItem

internal class HashMapCursorLooper(private val map: HashMap<String, FolderItem>, private val classId: Int) : DatabaseHelper.CursorLooper {

	override fun iterate(index: Int, cursor: DatabaseHelper.WrappedCursor) {
		when (classId) {
			0 -> {
				val collectibleId = cursor.getInt(0)
				val name = cursor.getString(1)
				// Rows with a null display name are skipped, so those books join no folder.
				if (name != null) {
					// One item per distinct name, reused across rows and batches.
					var folder: FolderItem? = map[name]
					if (folder == null) {
						folder = FolderItem(name, name)
						map[name] = folder
					}
					folder!!.addCollectible(collectibleId)
				}
			}
			1 -> DatabaseHelperGetCollectibleIdClzIdMap2.addClzId(map, index, cursor)
			else -> DatabaseHelperGetQuickSearchResultsForString2.addQuickSearchResult(map, index, cursor)
		}
	}
}
