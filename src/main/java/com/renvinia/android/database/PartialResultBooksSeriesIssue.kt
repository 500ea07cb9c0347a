/*
 * Carries series names and an issue number for a book result. Its two comparators order results
 * alphanumerically, one by series sort key and the other by issue number.
 */
package com.renvinia.android.database

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import java.util.Comparator

class PartialResultBooksSeriesIssue(type: Int) : PartialResultBooks(type) {

    var seriesDisplayName: String? = null
    /**
     * Null or empty input is replaced by normalizeForSorting(seriesDisplayName) as it stands at
     * assignment time. Set seriesDisplayName first; otherwise the fallback normalizes whatever
     * that field holds, possibly null.
     */
    var seriesSortName: String? = null
        set(seriesSortName) {
            field = seriesSortName
            if (TextUtils.isEmpty(field)) {
                field = CLZStringUtils.normalizeForSorting(seriesDisplayName)
            }
        }
    var issueNumber: String? = null

    companion object {
        @JvmField
        val COMPARATOR_SERIES = Comparator<PartialResultBooksSeriesIssue> { o1, o2 -> PartialResult.ALPHA_NUM_COMPARATOR.compare(o1.seriesSortName, o2.seriesSortName) }
        @JvmField
        val COMPARATOR_ISSUE = Comparator<PartialResultBooksSeriesIssue> { o1, o2 -> PartialResult.ALPHA_NUM_COMPARATOR.compare(o1.issueNumber, o2.issueNumber) }
    }
}
