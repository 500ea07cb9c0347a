package com.renvinia.android.database

import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList

internal class DatabaseHelperBooksFolderCollectiblesRead2(private val collectibleIds: TIntList, private val books: DatabaseHelperBooks) {

	suspend operator fun invoke(): Folder.FolderDataSet {
		// Ids are queried in batches of 100 so each IN list stays bounded.
		val list = TIntListUtils.splitList(collectibleIds, 100)
		val read = FolderItem("Read", "a")
		val notRead = FolderItem("Not Read", "b")
		for (comboList in list) {
			run {
				val query = "SELECT DISTINCT book.id FROM book WHERE book.id IN (" + TIntListUtils.commaSeparatedString(comboList) + ") AND book.id IN ( SELECT book_id FROM readevent WHERE readingStatus = 'FINISHED' )"
				books.rawQuery(query, FolderItemCursorLooper(read, 0))
			}
			run {
				// Books with no finished read event land here, so across both queries each id in
				// the batch goes to at most one item.
				val query = "SELECT DISTINCT book.id FROM book WHERE book.id IN (" + TIntListUtils.commaSeparatedString(comboList) + ") AND book.id NOT IN ( SELECT book_id FROM readevent WHERE readingStatus = 'FINISHED' )"
				books.rawQuery(query, FolderItemCursorLooper(notRead, 1))
			}
		}
		return Folder.FolderDataSet(null, Folder.FolderItemSectionSet(null, listOf(read, notRead)), collectibleIds)
	}
}
