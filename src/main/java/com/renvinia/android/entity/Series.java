/*
 * Series lookup values, stored by ORMLite in the series table with the inherited columns.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "series")
public class Series extends LookUpItem {
    public static final String TABLE_NAME = "series";
}
