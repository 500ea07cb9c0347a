package com.renvinia.android.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The normalized text a collectible is found by, in a row of its own that the collectible points
 * to through searchfields_id. The id is generated, so the row can be created with its collectible.
 */
@DatabaseTable(tableName = SearchFields.TABLE_NAME)
class SearchFields {

    @DatabaseField(columnName = SearchFields.COLUMN_NAME_ID, generatedId = true)
    var id: Int = 0

    /**
     * All searchable texts of the collectible, joined and normalized.
     */
    @DatabaseField(columnName = SearchFields.COLUMN_NAME_SEARCH)
    var search: String? = null

    /**
     * A copy of the collectible's title, kept in step with it.
     */
    @DatabaseField(columnName = SearchFields.COLUMN_NAME_TITLE)
    var fieldTITLEdata: String? = null

    companion object {
        const val TABLE_NAME = "searchfields"
        const val COLUMN_NAME_ID = "id"
        const val COLUMN_NAME_SEARCH = "search"
        const val COLUMN_NAME_TITLE = "title"
    }
}
