/*
 * An ORMLite entity for the forewordauthor table; all columns and behaviour come from LookUpItem.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "forewordauthor")
public class ForewordAuthor extends LookUpItem {
    public static final String TABLE_NAME = "forewordauthor";
}
