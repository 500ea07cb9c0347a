package com.renvinia.android.util

import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList

/**
 * Helpers for trove int lists of ids, mostly to build SQL "IN (...)" clauses in chunks.
 */
object TIntListUtils {

    /**
     * Consecutive chunks of at most maxSize ids, in order; an empty list gives no chunks.
     */
    @JvmStatic
    fun splitList(list: TIntList, maxSize: Int): List<TIntList> {
        val chunks = ArrayList<TIntList>()
        var start = 0
        while (start < list.size()) {
            val end = minOf(start + maxSize, list.size())
            chunks.add(TIntArrayList(list.subList(start, end).toArray()))
            start = end
        }
        return chunks
    }

    /**
     * "1,2,3"; "" for an empty list.
     */
    @JvmStatic
    fun commaSeparatedString(list: TIntList): String {
        val builder = StringBuilder()
        for (i in 0 until list.size()) {
            if (i > 0) {
                builder.append(',')
            }
            builder.append(list.get(i))
        }
        return builder.toString()
    }

    @JvmStatic
    fun emptyIfNull(list: TIntList?): TIntList {
        return list ?: TIntArrayList()
    }
}
