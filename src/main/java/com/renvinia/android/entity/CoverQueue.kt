package com.renvinia.android.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A cover download still to be done: which item it is for, from where, and which of its covers
 * (the name of a CoverType). Rows stay until the download is done, so the queue survives a
 * restart.
 */
@DatabaseTable(tableName = CoverQueue.TABLE_NAME)
class CoverQueue {

    @DatabaseField(columnName = CoverQueue.COLUMN_NAME_ID, generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = CoverQueue.COLUMN_NAME_ITEM_ID, index = true)
    var itemId: Int = 0

    @DatabaseField(columnName = CoverQueue.COLUMN_NAME_URL)
    var url: String? = null

    @DatabaseField(columnName = CoverQueue.COLUMN_NAME_COVER_TYPE)
    var coverType: String? = null

    @DatabaseField(columnName = CoverQueue.COLUMN_NAME_TIMESTAMP)
    var timestamp: Long = 0

    companion object {
        const val TABLE_NAME = "coverqueue"
        const val COLUMN_NAME_ID = "id"
        const val COLUMN_NAME_ITEM_ID = "itemId"
        const val COLUMN_NAME_URL = "url"
        const val COLUMN_NAME_COVER_TYPE = "coverType"
        const val COLUMN_NAME_TIMESTAMP = "timestamp"
    }
}
