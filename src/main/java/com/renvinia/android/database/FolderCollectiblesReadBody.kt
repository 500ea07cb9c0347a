/*
 * Splits the book ids into sublists with TIntListUtils.splitList and a value of 100, then queries
 * the sublists one after another. For each sublist, two queries sort the books into a Read item or
 * a Not Read item, depending on whether any readevent row for the book has status FINISHED. The
 * result has no none item, lists Read before Not Read, and carries the full input id list.
 */
package com.renvinia.android.database

import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.folderCollectiblesReadBody(collectibleIds: TIntList, books: DatabaseHelperBooks): Folder.FolderDataSet {
    val concurrency = 100
    val idLists = TIntListUtils.splitList(collectibleIds, concurrency)

    val readFolderItem = FolderItem("Read", "a")
    val notReadFolderItem = FolderItem("Not Read", "b")
    idLists.forEach { idList ->
        books.rawQuery("SELECT DISTINCT book.id FROM book WHERE book.id IN (${TIntListUtils.commaSeparatedString(idList)}) AND book.id IN ( SELECT book_id FROM readevent WHERE readingStatus = 'FINISHED' )") { _, wrappedCursor ->
            val collectibleId = wrappedCursor.getInt(0)
            readFolderItem.addCollectible(collectibleId)
        }
        // The NOT IN complement of the first query means each id present in the book table lands
        // in exactly one of the two items.
        books.rawQuery("SELECT DISTINCT book.id FROM book WHERE book.id IN (${TIntListUtils.commaSeparatedString(idList)}) AND book.id NOT IN ( SELECT book_id FROM readevent WHERE readingStatus = 'FINISHED' )") { _, wrappedCursor ->
            val collectibleId = wrappedCursor.getInt(0)
            notReadFolderItem.addCollectible(collectibleId)
        }
    }

    return Folder.FolderDataSet(null, Folder.FolderItemSectionSet(null, listOf(readFolderItem, notReadFolderItem)), collectibleIds)
}
