/*
 * An ORMLite entity for the ghostwriter table; all columns and behaviour come from LookUpItem.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ghostwriter")
public class Ghostwriter extends LookUpItem {
    public static final String TABLE_NAME = "ghostwriter";
}
