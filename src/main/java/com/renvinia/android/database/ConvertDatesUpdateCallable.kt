package com.renvinia.android.database

import android.database.sqlite.SQLiteDatabase
import com.renvinia.CLZUtils
import java.util.concurrent.Callable

internal class ConvertDatesUpdateCallable(
    private val convertDates: List<DatabaseHelper.ConvertDates>,
    private val database: SQLiteDatabase,
) : Callable<Any?> {
    /**
     * Each entry runs two UPDATEs on the book table, storing the added and modified dates as Unix
     * timestamps from CLZUtils. This always returns null.
     */
    override fun call(): Any? {
        for (convertDate in convertDates) {
            val timeStampAdded = CLZUtils.getUnixTimeStampFor(convertDate.addedYear, convertDate.addedMonth, convertDate.addedDay)
            database.execSQL("UPDATE book SET dateAdded = " + timeStampAdded + " WHERE id = " + convertDate.id)
            val timeStampModified = CLZUtils.getUnixTimeStampFor(convertDate.modifiedYear, convertDate.modifiedMonth, convertDate.modifiedDay)
            database.execSQL("UPDATE book SET dateModified = " + timeStampModified + " WHERE id = " + convertDate.id)
        }
        return null
    }
}
