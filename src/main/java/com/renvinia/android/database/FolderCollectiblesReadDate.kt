/*
 * Builds reading-date folders for a set of books. Each book with a finished read event goes into a
 * folder named by that event's end date, trimmed to the year or to the year and month by the
 * folder mode. Books with no finished event go into a "[None]" folder. Earlier navigation choices
 * for reading year and month narrow which dates are kept. Ids run in chunks of 100 with two
 * queries per chunk, all feeding one folder map that is sorted at the end.
 */
package com.renvinia.android.database

import com.renvinia.CLZStringUtils
import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.ReadEvent
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.NoneFolderItem
import com.renvinia.android.util.TIntListUtils
import com.j256.ormlite.dao.Dao
import gnu.trove.list.TIntList
import java.sql.SQLException

suspend fun DatabaseHelperBooks.folderCollectiblesReadDate(
  previousFolders: List<Folder>,
  previousChoices: MutableList<NavigationStep>,
  collectibleIds: TIntList,
  dateFolderMode: DateFolderMode
): Folder.FolderDataSet {
  var selectedYear: Int? = null
  var selectedMonth: Int? = null
  // previousChoices is indexed in step with previousFolders, so it must hold at least as many
  // entries; a display name that is not a number leaves the filter null.
  for ((index, folder) in previousFolders.withIndex()) {
    val navigationStep = previousChoices[index]
    if (folder.identifier == "readingyear") {
      selectedYear = navigationStep.folderItemStub?.getDisplayName(false)?.toIntOrNull()
    } else if (folder.identifier == "readingmonth") {
      navigationStep.folderItemStub ?: continue
      selectedMonth = navigationStep.folderItemStub?.getDisplayName(false)?.toIntOrNull()
    }
  }

  val idLists = TIntListUtils.splitList(collectibleIds, 100)

  // Books land here regardless of the selected year or month, because that filter is only applied
  // to finished events.
  val noneFolderItem = FolderItem("[None]", "0")
  val normalFolders = mutableMapOf<String, FolderItem>()

  try {
    for (idList in idLists) {
      val bookDao: Dao<Book, Int> = getDaoForClass(Book::class.java)
      val unfinishedBookQueryBuilder = bookDao.queryBuilder()
      val unfinishedReadEventQueryBuilder =
        getDaoForClass(ReadEvent::class.java).queryBuilder()
      unfinishedBookQueryBuilder.leftJoin(unfinishedReadEventQueryBuilder)
      // The subquery drops any book with at least one FINISHED event, and distinct() below keeps a
      // book with several other events from being added twice.
      unfinishedBookQueryBuilder.where().raw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ") AND book.id NOT IN (SELECT book_id FROM readevent WHERE readingStatus = 'FINISHED')")
      unfinishedBookQueryBuilder.selectRaw(DatabaseHelper.compileColumns("book", "id"))
      unfinishedBookQueryBuilder.distinct()
      DatabaseHelper.loopCursorForQuery(bookDao, unfinishedBookQueryBuilder) { _, cursor ->
        noneFolderItem.addCollectible(cursor.getInt(0))
      }

      val bookDao2: Dao<Book, Int> = getDaoForClass(Book::class.java)
      val finishedBookQueryBuilder = bookDao2.queryBuilder()
      val finishedReadEventQueryBuilder =
        getDaoForClass(ReadEvent::class.java).queryBuilder()
      finishedBookQueryBuilder.join(finishedReadEventQueryBuilder)
      // An inner join filtered to FINISHED yields one row per finished event, so a book read twice
      // can appear in two date folders.
      finishedBookQueryBuilder.where().raw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ") AND readingStatus = 'FINISHED'")
      finishedBookQueryBuilder.selectRaw(DatabaseHelper.compileColumns("book", "id"), DatabaseHelper.compileColumns("readevent", "endDateYear"), DatabaseHelper.compileColumns("readevent", "endDateMonth"), DatabaseHelper.compileColumns("readevent", "endDateDay"))
      DatabaseHelper.loopCursorForQuery(bookDao2, finishedBookQueryBuilder) { _, cursor ->
        val collectibleId = cursor.getInt(0)
        val year = cursor.getInt(1)
        val month = cursor.getInt(2)
        val day = cursor.getInt(3)

        // Drop the date parts that the folder mode does not group by
        var finalDay: Int = day
        var finalMonth: Int = month
        when (dateFolderMode) {
          DateFolderMode.YEAR -> {
            finalMonth = 0
            // In YEAR mode both month and day become 0, so every event in a year shares one
            // folder.
            finalDay = finalMonth
          }
          DateFolderMode.YEAR_MONTH -> {
            finalDay = 0
          }
          else -> {}
        }
        
        if (selectedYear == null || year == selectedYear) {
          if (selectedMonth == null || finalMonth == selectedMonth) {
            val folderName = when (year) {
              0 -> "Unknown"
              else -> CLZStringUtils.localizedDate(year, finalMonth, finalDay, true)
            } 
            // padStart pads with spaces, so year 2021, month 3 and day 0 give the sort key "2021 3
            // 0".
            val sortName = year.toString().padStart(4) + finalMonth.toString().padStart(2) + finalDay.toString().padStart(2)
            
            // Folders are keyed by display name, so dates that localize to the same text share a
            // folder.
            var folderItem = normalFolders.get(folderName)
            if (folderItem == null) {
              folderItem = FolderItem(folderName, sortName)
              normalFolders.put(folderName, folderItem)
            }

            // Keeps a book from being added to one folder twice when it has several finished
            // events on the same trimmed date.
            if (!folderItem.containsCollectible(collectibleId)) {
              folderItem.addCollectible(collectibleId)
            }
          }
        }
      }
    }
  } catch (e: SQLException) {
    e.printStackTrace()
  }

  val topLevelFolders = mutableListOf<FolderItem>()
  // The "[None]" folder is listed first, and only when some book has no finished event.
  if (noneFolderItem.numberOfCollectibles() > 0) {
    topLevelFolders.add(noneFolderItem)
  }

  topLevelFolders.addAll(normalFolders.values.sortedWith(DatabaseHelperBooksFolderCollectiblesReadDateComparator()))
  return Folder.FolderDataSet(NoneFolderItem(), Folder.FolderItemSectionSet(null, topLevelFolders), collectibleIds)
}
