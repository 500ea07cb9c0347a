package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Publisher lookup entity in the "publisher" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = Publisher.TABLE_NAME)
public class Publisher extends LookUpItem {
    public static final String TABLE_NAME = "publisher";
}
