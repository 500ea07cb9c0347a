/*
 * Printer lookup values, stored by ORMLite in the printedby table with the inherited columns.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = PrintedBy.TABLE_NAME)
public class PrintedBy extends LookUpItem {
    public static final String TABLE_NAME = "printedby";
}
