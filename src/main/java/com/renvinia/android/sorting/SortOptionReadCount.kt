/*
 * Sorts book results by how many times each book was read, with author and then title breaking
 * ties. It also writes each book's count and display text after the main query.
 * getNewPartialResult makes the empty per-book holder that the comparator chain orders.
 * postProcessResults runs on the finished list: it looks up all counts in one batch through the
 * books database helper and writes them back onto the matching results.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseHelperBooks
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionReadCount(
    optionName: String,
    databaseColumnName: String,
    singleOnly: Boolean,
    isAscending: Boolean,
    sortOptionClass: SortClass
) : SortOption<PartialResultBooksNumber>(optionName, databaseColumnName, singleOnly, isAscending, sortOptionClass) {

    /**
     * Comparators apply in the order added, and a later one decides only when all earlier ones
     * tie. The read-count comparator is reversed whenever sort-by-name is off. Author and title
     * always run forward, using display forms or sort forms as the settings choose.
     */
    override fun getComparatorChain(isSortByNameEnabled: Boolean, settings: SortSettings): ComparatorChain<PartialResultBooksNumber> {
        val chain = ComparatorChain<PartialResultBooksNumber>()

        chain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER, !isSortByNameEnabled)
        if (settings.ignoreSortNames) {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksNumber>)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksNumber>)
        }
        if (settings.ignoreSortTitles) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksNumber>)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksNumber>)
        }

        return chain
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksNumber {
        return PartialResultBooksNumber(id)
    }

    override suspend fun postProcessResults(result: List<PartialResultBooksNumber>, database: Database) {
        super.postProcessResults(result, database)

        val helper = database.getHelper() as DatabaseHelperBooks
        // Results are keyed by id so each returned count can be matched back directly. A repeated
        // id keeps only its last result, so only that instance is updated, and the id list sent to
        // the helper has no duplicates.
        val map = LinkedHashMap<Int, PartialResultBooksNumber>()
        for (pr in result) {
            map[pr.id] = pr
        }

        val ids = map.keys.toList()

        val readCounts = helper.getReadCountForIds(ids)
        // Count rows whose bookId is not in the map are skipped. Results with no returned row keep
        // their earlier number and cell text.
        for (rc in readCounts) {
            val bookPartial = map[rc.bookId]
            bookPartial?.number = rc.readCount

            // A count of 3 shows as "Read 3x"; a count of zero or below leaves the cell blank.
            if (rc.readCount > 0) {
                bookPartial?.cellField = "Read " + rc.readCount + "x"
            } else {
                bookPartial?.cellField = ""
            }
        }
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    companion object {
        private val COLUMNS = mutableListOf<String>()
    }
}
