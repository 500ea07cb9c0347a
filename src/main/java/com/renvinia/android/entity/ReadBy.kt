/*
 * Stores readers in their own table, adding only the display-name constant Me.
 */
package com.renvinia.android.entity

import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = ReadBy.TABLE_NAME)
class ReadBy : LookUpItem() {

    companion object {
        const val TABLE_NAME = "readby"

        const val ME_DISPLAY_NAME = "Me"
    }
}
