/*
 * Groups books by the display name of the readers on their read events, and puts books with no
 * reader into a none item. For each id sublist, a first query joins book to readevent and readby.
 * It adds each distinct pair of book and name to a folder item keyed by that name, creating the
 * item the first time the name is seen. A second query collects the books whose left join leaves
 * readby_id null. A book read by several people appears in several items.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.Book
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.FolderItemSorter
import com.renvinia.android.folder.NoneFolderItem
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList
import java.sql.SQLException
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.folderCollectiblesReadByBody(collectibleIds: TIntList, books: DatabaseHelperBooks): Folder.FolderDataSet {
    val concurrency = 100
    val idLists = TIntListUtils.splitList(collectibleIds, concurrency)

    val noneFolderItem = NoneFolderItem()
    val folderItemsMap = HashMap<String, FolderItem>()
    try {
        idLists.forEach { idList ->
            DatabaseHelper.loopCursorForQuery(
                    books.getDaoForClass(Book::class.java),

                    "SELECT DISTINCT book.id, readby.displayname FROM book " +
                            "LEFT JOIN readevent ON readevent.book_id = book.id " +
                            "LEFT JOIN readby ON readevent.readby_id = readby.id " +
                            "WHERE readevent.readby_id != 0 " +
                            "AND book.id IN (${TIntListUtils.commaSeparatedString(idList)})"
            ) { _, wrappedCursor ->
                val collectibleId = wrappedCursor.getInt(0)
                val readByName = wrappedCursor.getString(1)
                // A null name, from no matching readby row or a null displayname, adds the book to
                // no item.
                if (readByName != null) {
                    var folderItem = folderItemsMap[readByName]
                    if (folderItem == null) {
                        folderItem = FolderItem(readByName, readByName)
                        folderItemsMap[readByName] = folderItem
                    }
                    folderItem.addCollectible(collectibleId)
                }
            }
            // After the left join, readby_id IS NULL holds for books with no readevent at all or
            // with events whose readby_id is null; GROUP BY returns each such book once.
            DatabaseHelper.loopCursorForQuery(
                    books.getDaoForClass(Book::class.java),

                    "SELECT book.id FROM book " +
                            "LEFT JOIN readevent ON readevent.book_id = book.id " +
                            "WHERE readevent.readby_id IS NULL " +
                            "AND book.id IN (${TIntListUtils.commaSeparatedString(idList)}) " +
                            "GROUP BY book.id"
            ) { _, wrappedCursor ->
                val collectibleId = wrappedCursor.getInt(0)
                noneFolderItem.addCollectible(collectibleId)
            }
        }
    } catch (e: SQLException) {
        // An SQLException stops the remaining sublists, but the items filled so far are still
        // sorted and returned.
        e.printStackTrace()
    }

    val folderItems = FolderItemSorter.sortAlphabetically(folderItemsMap.values, true, true)
    return Folder.FolderDataSet(noneFolderItem, Folder.FolderItemSectionSet(null, folderItems), collectibleIds)
}
