/*
 * Photographer lookup values, stored by ORMLite in the photographer table with the inherited
 * columns.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Photographer.TABLE_NAME)
public class Photographer extends LookUpItem {
    public static final String TABLE_NAME = "photographer";
}
