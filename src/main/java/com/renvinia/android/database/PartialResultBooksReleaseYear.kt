/*
 * Adds release month and day to a book result. It supplies three ascending comparators, for
 * releaseYear, month and day, and each one looks at a single field only.
 */
package com.renvinia.android.database

import java.util.Comparator

class PartialResultBooksReleaseYear(type: Int) : PartialResultBooks(type) {

    var releaseDateMonth: Int = 0
    var releaseDateDay: Int = 0

    companion object {
        @JvmField
        val COMPARATOR_YEAR = Comparator<PartialResultBooksReleaseYear> { o1, o2 -> o1.releaseYear - o2.releaseYear }
        @JvmField
        val COMPARATOR_MONTH = Comparator<PartialResultBooksReleaseYear> { o1, o2 -> o1.releaseDateMonth - o2.releaseDateMonth }
        @JvmField
        val COMPARATOR_DAY = Comparator<PartialResultBooksReleaseYear> { o1, o2 -> o1.releaseDateDay - o2.releaseDateDay }
    }
}
