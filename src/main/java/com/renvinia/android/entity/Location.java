package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Location lookup entity in the "location" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = Location.TABLE_NAME)
public class Location extends LookUpItem {
    public static final String TABLE_NAME = "location";
}
