/*
 * Turns each row into a ConvertDates entry. Column 0 is the id, columns 1 to 3 are the added year,
 * month and day, and columns 4 to 6 are the modified ones, so the query must select them in that
 * order.
 */
package com.renvinia.android.database

internal class ConvertDatesCursorLooper(private val convertDates: MutableList<DatabaseHelper.ConvertDates>) : DatabaseHelper.CursorLooper {
    override fun iterate(index: Int, rowCursor: DatabaseHelper.WrappedCursor) {
        val convertDate = DatabaseHelper.ConvertDates()
        convertDate.id = rowCursor.getInt(0)
        convertDate.addedYear = rowCursor.getInt(1)
        convertDate.addedMonth = rowCursor.getInt(2)
        convertDate.addedDay = rowCursor.getInt(3)
        convertDate.modifiedYear = rowCursor.getInt(4)
        convertDate.modifiedMonth = rowCursor.getInt(5)
        convertDate.modifiedDay = rowCursor.getInt(6)
        convertDates.add(convertDate)
    }
}
