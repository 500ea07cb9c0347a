/*
 * Groups books into one folder per reading status. A folder is seeded for every status in enum
 * order, then filled from a left join of books with their read events. Only non-empty folders are
 * returned, sorted by the status comparator.
 */
package com.renvinia.android.database

import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.NoneFolderItem
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList

suspend fun DatabaseHelperBooks.folderCollectiblesReadingStatusQuery(collectibleIds: TIntList): Folder.FolderDataSet {
  val idLists = TIntListUtils.splitList(collectibleIds, 100)
  val normalFolders = mutableMapOf<String, FolderItem>()
  // Sort names follow enum declaration order: the first status gets "0" and the next gets "1".
  var sortIndex = 0
  for (status in ReadingStatus.entries) {
    val folderItem = FolderItem(status.displayName, sortIndex.toString())
    normalFolders[status.displayName] = folderItem
    sortIndex++
  }

  for (idList in idLists) {
    val sqlForLookup =
      "SELECT DISTINCT book.id, readevent.readingStatus FROM book LEFT JOIN readevent ON readevent.book_id = book.id WHERE book.id IN (" +
          TIntListUtils.commaSeparatedString(idList) + ")"
    rawQuery(sqlForLookup) { _, cursor ->
      val collectibleId = cursor.getInt(0)
      // The !! depends on every status name returned by fromName having been seeded above; a book
      // with events in several statuses is added to each of those folders.
      normalFolders[ReadingStatus.fromName(cursor.getString(1)).displayName]!!.addCollectible(collectibleId)
    }
  }

  val folders = mutableListOf<FolderItem>()
  folders += normalFolders.values.filter { it.numberOfCollectibles() > 0 }.sortedWith(FolderCollectiblesReadingStatusComparator())
  return Folder.FolderDataSet(NoneFolderItem(), Folder.FolderItemSectionSet(null, folders), collectibleIds)
}
