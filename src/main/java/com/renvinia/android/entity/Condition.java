/*
 * An ORMLite entity for the condition table; all columns and behaviour come from LookUpItem.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "condition")
public class Condition extends LookUpItem
{
    public static final String TABLE_NAME = "condition";
}
