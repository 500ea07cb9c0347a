/*
 * Volume lookup values, stored by ORMLite in the volume table with the inherited columns.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Volume.TABLE_NAME)
public class Volume extends LookUpItem {
    public static final String TABLE_NAME = "volume";
}
