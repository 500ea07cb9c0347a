/*
 * Paper type lookup values, stored by ORMLite in the papertype table with the inherited columns.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = PaperType.TABLE_NAME)
public class PaperType extends LookUpItem {
    public static final String TABLE_NAME = "papertype";
}
