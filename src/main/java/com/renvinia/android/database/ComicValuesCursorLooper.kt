/*
 * Collects one MigrationBookValue per row from columns 0 to 2 (id, current value, purchase price),
 * storing null text as an empty string.
 */
package com.renvinia.android.database

internal class ComicValuesCursorLooper(private val comicVals: MutableList<DatabaseHelperBooks.MigrationBookValue>) : DatabaseHelper.CursorLooper {
    override fun iterate(index: Int, rowCursor: DatabaseHelper.WrappedCursor) {
        comicVals.add(DatabaseHelperBooks.MigrationBookValue(rowCursor.getInt(0), rowCursor.getString(1) ?: "", rowCursor.getString(2) ?: ""))
    }
}
