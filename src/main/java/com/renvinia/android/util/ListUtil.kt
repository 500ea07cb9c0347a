package com.renvinia.android.util

/**
 * Helpers for plain lists.
 */
object ListUtil {

    /**
     * Consecutive chunks of at most maxSize items, in order; an empty list gives no chunks.
     */
    @JvmStatic
    fun <T> splitList(list: List<T>, maxSize: Int): List<List<T>> {
        val chunks = ArrayList<List<T>>()
        var start = 0
        while (start < list.size) {
            val end = minOf(start + maxSize, list.size)
            chunks.add(ArrayList(list.subList(start, end)))
            start = end
        }
        return chunks
    }

    /**
     * A modifiable list holding the given items in order.
     */
    @JvmStatic
    fun <T> asList(array: Array<T>): MutableList<T> {
        return ArrayList(array.asList())
    }
}
