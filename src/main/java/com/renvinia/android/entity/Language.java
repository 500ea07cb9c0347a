package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Language lookup entity in the "language" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = Language.TABLE_NAME)
public class Language extends LookUpItem {
    public static final String TABLE_NAME = "language";
}
