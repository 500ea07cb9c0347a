/*
 * Pairs an optional string key with a count, as a plain record.
 */
package com.renvinia.android.database

data class BooksPerReader(
    val something: String?,
    val count: Int,
)
