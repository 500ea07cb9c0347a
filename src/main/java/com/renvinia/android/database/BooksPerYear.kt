/*
 * Pairs a year with a count as a plain value holder.
 */
package com.renvinia.android.database

data class BooksPerYear(
    val year: Int,
    val count: Int,
)
