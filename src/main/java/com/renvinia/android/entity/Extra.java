/*
 * An ORMLite entity for the extra table; all columns and behaviour come from LookUpItem.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "extra")
public class Extra extends LookUpItem {
    public static final String TABLE_NAME = "extra";
}
