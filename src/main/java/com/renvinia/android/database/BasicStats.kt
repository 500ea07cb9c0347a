/*
 * Holds a display name, optional normalized sort name and collectible count, plus a shared
 * comparator chain for ordering such entries.
 */
package com.renvinia.android.database

import com.renvinia.AlphaNumComparator
import com.renvinia.ComparatorChain

class BasicStats(
    val name: String,
    val normalizedSortName: String?,
    val numCollectibles: Int,
) {
    companion object {
        private val alphaNumComparator = AlphaNumComparator()

        /**
         * Lazy because the comparators below are not yet initialised when companion properties are
         * built in declaration order.
         */
        val standardSorting: ComparatorChain by lazy {
            val chain = ComparatorChain()

            chain.addComparator(numCollectiblesComparator)
            chain.addComparator(sortNameComparator)

            chain
        }

        // Highest number of collectibles first
        private val numCollectiblesComparator: Comparator<BasicStats> = Comparator { basicStats, basicStats2 ->
            basicStats2.numCollectibles - basicStats.numCollectibles
        }
        /**
         * Null sort names are passed to the alphanumeric comparator as is.
         */
        private val sortNameComparator: Comparator<BasicStats> = Comparator { o1, o2 ->
            alphaNumComparator.compare(o1?.normalizedSortName, o2?.normalizedSortName)
        }
    }
}
