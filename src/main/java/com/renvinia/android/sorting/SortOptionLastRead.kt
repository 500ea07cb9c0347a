/*
 * Sorts books by the date they were last read. It asks the query for no columns of its own. After
 * the base class has run, postProcessResults fetches last-read stats for every result id in one
 * call. It then writes year, month, day and a labelled cell string into the matching results.
 * getComparatorChain orders on those date parts with title as tie-breaker, so the sort keys come
 * from post-processing rather than from the cursor.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseHelperBooks
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksDate
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionLastRead(
    name: String,
    label: String,
    ascending: Boolean,
    isDefault: Boolean,
    sortClass: SortClass
) : SortOption<PartialResultBooksDate>(name, label, ascending, isDefault, sortClass) {

    private val partialResultsColumns: List<String> = COLUMNS

    override fun getComparatorChain(
        ascending: Boolean,
        settings: SortSettings
    ): ComparatorChain<PartialResultBooksDate> {
        val chain = ComparatorChain<PartialResultBooksDate>()
        // Year, month and day each follow the requested direction, so a descending sort puts the
        // latest date first at every level; the title tie-breaker stays ascending.
        chain.addComparator(PartialResultBooksDate.COMPARATOR_YEAR, !ascending)
        chain.addComparator(PartialResultBooksDate.COMPARATOR_MONTH, !ascending)
        chain.addComparator(PartialResultBooksDate.COMPARATOR_DAY, !ascending)
        if (settings.ignoreSortTitles) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksDate>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksDate>, false)
        }
        return chain
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksDate {
        return PartialResultBooksDate(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return partialResultsColumns
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override suspend fun postProcessResults(results: List<PartialResultBooksDate>, db: Database) {
        super.postProcessResults(results, db)
        val dbhb = db.helper as DatabaseHelperBooks
        // Results are keyed by id: if two share an id the later one wins, and a null entry throws
        // here.
        val idToResultMap = results.associateBy { it!!.id }
        val ids = idToResultMap.keys.toList()
        val lastReadStats = dbhb.getLastReadStatsForIds(ids)
        for (ls in lastReadStats) {
            // Stats for an id with no matching result give null and the safe calls skip it;
            // results with no stats are left untouched by this loop.
            val partialResultBooksDate = idToResultMap[ls.bookId]
            partialResultBooksDate?.dateYear = ls.lastReadDateYear
            partialResultBooksDate?.dateMonth = ls.lastReadDateMonth
            partialResultBooksDate?.dateDay = ls.lastReadDateDay
            val lastReadCellField =
                CLZStringUtils.localizedDate(ls.lastReadDateYear, ls.lastReadDateMonth, ls.lastReadDateDay, true)
            // An empty localized date blanks the cell instead of showing a bare "Last Read: "
            // label.
            if (!TextUtils.isEmpty(lastReadCellField)) {
                partialResultBooksDate?.cellField = "Last Read: $lastReadCellField"
            } else {
                partialResultBooksDate?.cellField = ""
            }
        }
    }

    companion object {
        private val COLUMNS: List<String> = ArrayList()
    }
}
