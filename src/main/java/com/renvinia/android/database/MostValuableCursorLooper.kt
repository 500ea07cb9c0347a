/*
 * Adapts getMostValuableLooperStep to CursorLooper, passing each row index and cursor along with
 * the shared values list and flag.
 */
package com.renvinia.android.database

import java.util.ArrayList

internal class MostValuableCursorLooper(private val values: ArrayList<BookValue>, private val flag: Boolean) :
    DatabaseHelper.CursorLooper {
    override fun iterate(i: Int, cursor: DatabaseHelper.WrappedCursor) {
        getMostValuableLooperStep(flag, values, i, cursor)
    }
}
