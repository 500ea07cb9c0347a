package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Store lookup entity in the "store" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = Store.TABLE_NAME)
public class Store extends LookUpItem {
    public static final String TABLE_NAME = "store";
}
