/*
 * Holds a book result's year, month and day as plain ints. It supplies one comparator for each
 * part, and each one orders results ascending on that single field only.
 */
package com.renvinia.android.database

import java.util.Comparator

class PartialResultBooksDate(type: Int) : PartialResultBooks(type) {

    var dateYear: Int = 0
    var dateMonth: Int = 0
    var dateDay: Int = 0

    companion object {
        @JvmField
        val COMPARATOR_YEAR = Comparator<PartialResultBooksDate> { o1, o2 -> o1.dateYear - o2.dateYear }
        @JvmField
        val COMPARATOR_MONTH = Comparator<PartialResultBooksDate> { o1, o2 -> o1.dateMonth - o2.dateMonth }
        @JvmField
        val COMPARATOR_DAY = Comparator<PartialResultBooksDate> { o1, o2 -> o1.dateDay - o2.dateDay }
    }
}
