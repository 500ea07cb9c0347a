/*
 * Immutable pairing of a book id with its read count, compared by value.
 */
package com.renvinia.android.database

data class ReadCount(val bookId: Int, val readCount: Int)
