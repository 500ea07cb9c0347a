/*
 * Sorts book rows by modification time. The query adds one column, and updatePartialResult turns
 * it into both a sortable number and a display string. The base class reads the columns before it,
 * so this class's column sits at exactly the offset it is handed. getComparatorChain orders rows
 * on that number alone.
 */
package com.renvinia.android.sorting

import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.util.Prefs
import java.util.Date
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionDateModified(
    name: String,
    label: String,
    ascending: Boolean,
    isDefault: Boolean,
    sortClass: SortClass
) : SortOption<PartialResultBooksNumber>(name, label, ascending, isDefault, sortClass) {

    companion object {
        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "dateModified"))
    }

    private val partialResultsColumns: List<String> = COLUMNS

    override fun getComparatorChain(
        ascending: Boolean,
        settings: SortSettings
    ): ComparatorChain<PartialResultBooksNumber> {
        val chain = ComparatorChain<PartialResultBooksNumber>()
        // The second argument is the reverse flag, so a descending sort flips the number
        // comparison; no author or title tie-breaker follows.
        chain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER, !ascending)
        return chain
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksNumber {
        return PartialResultBooksNumber(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return partialResultsColumns
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun updatePartialResult(
        partialResult: PartialResultBooksNumber,
        wc: DatabaseHelper.WrappedCursor,
        offset: Int,
        prefs: Prefs,
    ) {
        super.updatePartialResult(partialResult, wc, offset - COLUMNS.size, prefs)
        // The column holds seconds since the epoch
        val dateMS = wc.getInt(offset)
        // Zero or a negative value means no date, so the cell is blanked, but number still keeps
        // the raw value for sorting.
        if (dateMS > 0) {
            // Multiplying by 1000L widens to Long before the product, so 1,700,000,000 seconds
            // becomes 1,700,000,000,000 ms instead of overflowing Int.
            partialResult.cellField = "Modified: " + CLZStringUtils.localizedDate(Date(dateMS * 1000L), true)
        } else {
            partialResult.cellField = ""
        }
        partialResult.number = dateMS
    }
}
