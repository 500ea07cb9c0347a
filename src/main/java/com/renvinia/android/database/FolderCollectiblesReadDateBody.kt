/*
 * Builds date folder items for books from the end dates of their FINISHED read events, narrowed by
 * the year or month chosen in earlier navigation steps. Earlier folders are paired with choices by
 * index. For each id sublist, one query gathers books without a FINISHED event into a [None] item.
 * A second query reads the finished events and buckets the books by a localized end-date label
 * whose precision follows the DateFolderMode. Date items come back in descending
 * normalizedSortName order, with [None] first when it is not empty.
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
import gnu.trove.list.TIntList
import java.sql.SQLException
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.folderCollectiblesReadDateBody(previousFolders: List<Folder>, previousChoices: List<NavigationStep>, collectibleIds: TIntList, books: DatabaseHelperBooks, readingYearDateFolderMode: DateFolderMode): Folder.FolderDataSet {
    var selectedYearOption: Int? = null
    var selectedMonthOption: Int? = null
    // previousChoices must be at least as long as previousFolders, because each folder reads the
    // choice at its own index. A later readingyear folder overwrites an earlier one, and a null
    // stub there clears the year filter. A display name that is not an integer leaves that filter
    // null, which means unfiltered.
    previousFolders.forEachIndexed { i, folder ->
        val choice = previousChoices.get(i)
        if (folder.identifier == "readingyear") {
            selectedYearOption = choice.folderItemStub?.getDisplayName(false)?.toIntOrNull()
        } else if (folder.identifier == "readingmonth") {
            if (choice.folderItemStub != null) {
                selectedMonthOption = choice.folderItemStub?.getDisplayName(false)?.toIntOrNull()
            }
        }
    }

    val concurrency = 100
    val idLists = TIntListUtils.splitList(collectibleIds, concurrency)

    // The left join can repeat a book once per readevent row, so the containsCollectible check
    // below keeps each id in this item only once.
    val noDateFolderItem = FolderItem("[None]", "0")
    val year = HashMap<String, FolderItem>()
    try {
        idLists.forEach { idList ->
            val books_dao = books.getDaoForClass(Book::class.java)

            // books that haven't been read
            run {
                val q2 = books_dao.queryBuilder()
                q2.leftJoin(books.getDaoForClass(ReadEvent::class.java).queryBuilder())
                q2.where().raw(DatabaseHelper.compileColumns(books.getCollectibleTableName(), "id") + " in (${TIntListUtils.commaSeparatedString(idList)}) AND book.id NOT IN (SELECT book_id FROM readevent WHERE readingStatus = 'FINISHED')")
                q2.selectRaw(DatabaseHelper.compileColumns("book", "id"))
                DatabaseHelper.loopCursorForQuery(books_dao, q2) { _, wrappedCursor ->
                    val collectibleId = wrappedCursor.getInt(0)
                    if (!noDateFolderItem.containsCollectible(collectibleId)) {
                        noDateFolderItem.addCollectible(collectibleId)
                    }
                }
            }

            // books that have been read
            run {
                val q = books_dao.queryBuilder()
                q.join(books.getDaoForClass(ReadEvent::class.java).queryBuilder())
                // This is an inner join, so a book with several FINISHED events gives one row per
                // event and can fall into several date items.
                q.where().raw(DatabaseHelper.compileColumns(books.getCollectibleTableName(), "id") + " in (${TIntListUtils.commaSeparatedString(idList)}) AND readingStatus = 'FINISHED'")
                q.selectRaw(DatabaseHelper.compileColumns("book", "id"), DatabaseHelper.compileColumns("readevent", "endDateYear"), DatabaseHelper.compileColumns("readevent", "endDateMonth"), DatabaseHelper.compileColumns("readevent", "endDateDay"))
                DatabaseHelper.loopCursorForQuery(books_dao, q) { _, wrappedCursor ->
                    val collectibleId = wrappedCursor.getInt(0)

                    var endDateYear = wrappedCursor.getInt(1)
                    var endDateMonth = wrappedCursor.getInt(2)
                    var endDateDay = wrappedCursor.getInt(3)

                    // Zeroing the finer fields makes events share one key. For example, in YEAR
                    // mode, year 2021, month 3, day 14 becomes 2021, 0, 0, so every event in 2021
                    // lands in the same item.
                    if (readingYearDateFolderMode == DateFolderMode.YEAR) {
                        endDateMonth = 0
                        endDateDay = 0
                    } else if (readingYearDateFolderMode == DateFolderMode.YEAR_MONTH) {
                        endDateDay = 0
                    }

                    // The month filter compares the month after zeroing, so in YEAR mode any
                    // selected month other than 0 excludes every row.
                    if ((selectedYearOption == null || endDateYear == selectedYearOption)
                            && (selectedMonthOption == null || endDateMonth == selectedMonthOption)) {

                        val yearItemStr = if (endDateYear == 0) "Unknown" else CLZStringUtils.localizedDate(endDateYear, endDateMonth, endDateDay, true)
                        // Items are keyed by label, not by stub, so dates that render to the same
                        // label share the stub of the first row seen.
                        var yearItem = year[yearItemStr]
                        if (yearItem == null) {
                            // zero-padded yyyyMMdd so the items sort by date
                            val yearItemStub = endDateYear.toString().padStart(4, '0') +
                                    endDateMonth.toString().padStart(2, '0') +
                                    endDateDay.toString().padStart(2, '0')
                            yearItem = FolderItem(yearItemStr, yearItemStub)
                            year[yearItemStr] = yearItem
                        }
                        // Repeated rows for the same book and date, such as two finished reads on
                        // one day, add the id only once.
                        if (!yearItem.containsCollectible(collectibleId)) {
                            yearItem.addCollectible(collectibleId)
                        }
                    }
                }
            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    val folderItems = ArrayList<FolderItem>()
    // [None] is added only when some book lacks a FINISHED event.
    if (noDateFolderItem.numberOfCollectibles() > 0) {
        folderItems.add(noDateFolderItem)
    }
    folderItems.addAll(year.values.sortedByDescending { it.normalizedSortName })

    // A fresh NoneFolderItem is passed here, while the books without a finished read are reported
    // through the [None] entry in the list instead.
    return Folder.FolderDataSet(NoneFolderItem(), Folder.FolderItemSectionSet(null, folderItems), collectibleIds)
}
