package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Genre lookup entity in the "genre" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = Genre.TABLE_NAME)
public class Genre extends LookUpItem {
    public static final String TABLE_NAME = "genre";
}
