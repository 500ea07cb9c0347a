package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Edition lookup entity in the "edition" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = Edition.TABLE_NAME)
public class Edition extends LookUpItem {
    public static final String TABLE_NAME = "edition";
}
