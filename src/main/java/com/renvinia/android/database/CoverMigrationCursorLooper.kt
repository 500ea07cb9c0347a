/*
 * Collects an id and cover path pair from columns 0 and 1 of each row, and skips rows whose path
 * is null or empty.
 */
package com.renvinia.android.database

import android.text.TextUtils

internal class CoverMigrationCursorLooper(private val values: MutableList<DatabaseHelper.CoverMigration>) : DatabaseHelper.CursorLooper {
    override fun iterate(index: Int, rowCursor: DatabaseHelper.WrappedCursor) {
        val movieID = rowCursor.getInt(0)
        val fileName = rowCursor.getString(1)
        if (!TextUtils.isEmpty(fileName)) {
            values.add(DatabaseHelper.CoverMigration(movieID, fileName))
        }
    }
}
