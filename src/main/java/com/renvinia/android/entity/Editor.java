/*
 * An ORMLite entity for the editor table; all columns and behaviour come from LookUpItem.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "editor")
public class Editor extends LookUpItem {
    public static final String TABLE_NAME = "editor";
}
