/*
 * Holds the sort and display values for one database row, keyed by an integer id, plus shared
 * comparators. The comparators order rows by sort string, by sort number or by year, month and
 * day. Callers fill the sort fields before sorting, and a helper collects the ids of a list of
 * results into a primitive int list.
 */
package com.renvinia.android.database

import com.renvinia.AlphaNumComparator
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import java.util.Comparator

open class PartialResult(val id: Int) {

    var sortMonth: Int = 0
    var sortString: String? = null
    var sortNumber: Int = 0

    open val description: String?
        get() = "test"

    open val displayCoverPath: String?
        get() = fullCoverPath

    var imageResource: Int = 0
    var sortDay: Int = 0
    var sortYear: Int = 0
    var cellField: String? = ""
    open var displayCoverHeight: Int = 0
    open var displayCoverWidth: Int = 0
    var fullCoverPath: String? = ""

    /**
     * Both setters write the open display-size properties, so a subclass override of those
     * properties decides where the value ends up.
     */
    fun setFrontCoverHeight(frontCoverHeight: Int) {
        this.displayCoverHeight = frontCoverHeight
    }

    fun setFrontCoverWidth(frontCoverWidth: Int) {
        this.displayCoverWidth = frontCoverWidth
    }

    companion object {
        @JvmField
        val ALPHA_NUM_COMPARATOR = AlphaNumComparator()

        @JvmField
        val COMPARATOR_SORT_STRING = Comparator<PartialResult> { lhs, rhs -> ALPHA_NUM_COMPARATOR.compare(lhs.sortString, rhs.sortString) }

        @JvmField
        val COMPARATOR_SORT_NUMBER = Comparator<PartialResult> { obj, another -> obj.sortNumber - another.sortNumber }

        /**
         * Compares the month only when the years tie, and the day only when the months also tie.
         * For example, 2001/5/30 sorts before 2001/6/1 because 5 is less than 6.
         */
        @JvmField
        val COMPARATOR_DATE = Comparator<PartialResult> { result1, result2 ->
            if (result1.sortYear != result2.sortYear) {
                result1.sortYear - result2.sortYear
            } else if (result1.sortMonth != result2.sortMonth) {
                result1.sortMonth - result2.sortMonth
            } else {
                result1.sortDay - result2.sortDay
            }
        }

        /**
         * A null input gives an empty list rather than null. Otherwise the ids are copied in
         * iteration order, and duplicates are kept.
         */
        fun getIdListFromPartialResults(results: Iterable<PartialResult>?): TIntList {
            if (results == null) {
                return TIntArrayList()
            }
            val idList = TIntArrayList()
            for (result in results) {
                idList.add(result.id)
            }
            return idList
        }
    }

}
