package com.renvinia.android.database

import com.renvinia.android.entity.Book
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.FolderItemSorter
import com.renvinia.android.folder.NoneFolderItem
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList
import java.sql.SQLException

internal class DatabaseHelperBooksFolderCollectiblesReadBy2(private val collectibleIds: TIntList, private val books: DatabaseHelperBooks) {

	suspend operator fun invoke(): Folder.FolderDataSet {
		val list = TIntListUtils.splitList(collectibleIds, 100)

		val none = NoneFolderItem()
		val map = HashMap<String, FolderItem>()

		// An SQLException stops the remaining batches but still returns what was already gathered.
		try {
			for (comboList in list) {
				run {
					// A book read by several readers appears once per reader and lands in each
					// reader's folder.
					val query = "SELECT DISTINCT book.id, readby.displayname FROM book LEFT JOIN readevent ON readevent.book_id = book.id LEFT JOIN readby ON readevent.readby_id = readby.id WHERE readevent.readby_id != 0 AND book.id IN (" + TIntListUtils.commaSeparatedString(comboList) + ")"
					DatabaseHelper.loopCursorForQuery(books.getDaoForClass(Book::class.java), query, HashMapCursorLooper(map, 0))
				}
				run {
					// Books with no read event at all come out NULL after the left join; grouping
					// gives each id once.
					val query = "SELECT book.id FROM book LEFT JOIN readevent ON readevent.book_id = book.id WHERE readevent.readby_id IS NULL AND book.id IN (" + TIntListUtils.commaSeparatedString(comboList) + ") GROUP BY book.id"
					DatabaseHelper.loopCursorForQuery(books.getDaoForClass(Book::class.java), query, DatabaseHelperGetCollectibleIdsForFilter2Looper(3, none))
				}
			}
		} catch (e: SQLException) {
			e.printStackTrace()
		}

		return Folder.FolderDataSet(none, Folder.FolderItemSectionSet(null, FolderItemSorter.sortAlphabetically(map.values, true, true)), collectibleIds)
	}
}
