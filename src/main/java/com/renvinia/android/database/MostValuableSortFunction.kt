/*
 * Wraps getMostValuableComparison as a Function2 object, so it can be passed wherever a two-value
 * comparison is expected.
 */
package com.renvinia.android.database

internal class MostValuableSortFunction : Function2<BookValue, BookValue, Int> {
    override fun invoke(p1: BookValue, p2: BookValue): Int = getMostValuableComparison(p1, p2)
}
