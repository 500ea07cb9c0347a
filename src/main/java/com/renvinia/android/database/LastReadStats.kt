/*
 * Holds a book's id together with the year, month and day it was last read.
 */
package com.renvinia.android.database

data class LastReadStats(
    val bookId: Int,
    val lastReadDateYear: Int,
    val lastReadDateMonth: Int,
    val lastReadDateDay: Int,
)
