package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Owner lookup entity in the "owner" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = Owner.TABLE_NAME)
public class Owner extends LookUpItem {
    public static final String TABLE_NAME = "owner";
}
