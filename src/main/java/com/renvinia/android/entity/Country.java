package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Country lookup entity in the "country" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = Country.TABLE_NAME)
public class Country extends LookUpItem {
    public static final String TABLE_NAME = "country";
}
