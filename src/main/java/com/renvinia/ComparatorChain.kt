package com.renvinia

/**
 * Compares with each added comparator in turn; the first non-zero result decides, and two items
 * that every comparator finds equal compare as 0. Unlike the generic
 * org.apache.commons.collections4 chain, it is not bound to one element type, so a chain can be
 * declared without type arguments. Comparing items of a type a comparator does not accept throws
 * ClassCastException.
 */
class ComparatorChain : Comparator<Any?> {
    private val comparators = mutableListOf<Comparator<Any?>>()

    fun addComparator(comparator: Comparator<*>) {
        @Suppress("UNCHECKED_CAST")
        comparators.add(comparator as Comparator<Any?>)
    }

    override fun compare(first: Any?, second: Any?): Int {
        for (comparator in comparators) {
            val result = comparator.compare(first, second)
            if (result != 0) {
                return result
            }
        }
        return 0
    }
}
