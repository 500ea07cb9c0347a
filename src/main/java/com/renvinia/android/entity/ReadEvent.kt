/*
 * Records one reading of a book as a row of its own table. Each row links a book and a reader with
 * a status, pages read, a sort order, and start and end dates that are each split into year, month
 * and day.
 */
package com.renvinia.android.entity

import com.renvinia.android.enums.ReadingStatus
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = ReadEvent.TABLE_NAME)
class ReadEvent {

    /**
     * ORMLite assigns the id on insert; it stays 0 until then.
     */
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_ID, generatedId = true)
    var id: Int = 0
    /**
     * Without foreignAutoRefresh, a loaded event's book carries only its id until refreshed, while
     * readBy below is loaded in full.
     */
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_BOOK, foreign = true)
    var book: Book? = null
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_SORT_ORDER)
    var sortOrder: Int = 0
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_PAGES_READ)
    var pagesRead: Int = 0
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_READ_BY, foreign = true, foreignAutoRefresh = true)
    var readBy: ReadBy? = null
    /**
     * By default ORMLite stores the enum by its name.
     */
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_READING_STATUS)
    var readingStatus: ReadingStatus? = null

    /**
     * Each date is three separate integer columns, so a partial date such as a year alone can be
     * stored with month and day left at 0.
     */
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_END_DATE_YEAR)
    var endDateYear: Int = 0
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_END_DATE_MONTH)
    var endDateMonth: Int = 0
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_END_DATE_DAY)
    var endDateDay: Int = 0

    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_START_DATE_YEAR)
    var startDateYear: Int = 0
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_START_DATE_MONTH)
    var startDateMonth: Int = 0
    @DatabaseField(columnName = ReadEvent.COLUMN_NAME_START_DATE_DAY)
    var startDateDay: Int = 0

    companion object {
        const val TABLE_NAME = "readevent"
        const val COLUMN_NAME_ID = "id"
        /**
         * The foreign columns use the _id suffix that ORMLite gives foreign fields by default.
         */
        const val COLUMN_NAME_BOOK = "book_id"
        const val COLUMN_NAME_SORT_ORDER = "sortOrder"
        const val COLUMN_NAME_PAGES_READ = "pagesRead"
        const val COLUMN_NAME_READ_BY = "readBy_id"
        const val COLUMN_NAME_READING_STATUS = "readingStatus"
        const val COLUMN_NAME_END_DATE_YEAR = "endDateYear"
        const val COLUMN_NAME_END_DATE_MONTH = "endDateMonth"
        const val COLUMN_NAME_END_DATE_DAY = "endDateDay"
        const val COLUMN_NAME_START_DATE_YEAR = "startDateYear"
        const val COLUMN_NAME_START_DATE_MONTH = "startDateMonth"
        const val COLUMN_NAME_START_DATE_DAY = "startDateDay"
    }
}
