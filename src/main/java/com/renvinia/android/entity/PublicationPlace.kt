/*
 * Maps publication places to their own table, adding nothing to the inherited lookup-item fields.
 */
package com.renvinia.android.entity

import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = PublicationPlace.TABLE_NAME)
class PublicationPlace : LookUpItem() {

    companion object {
        const val TABLE_NAME = "publicationplace"
    }
}
