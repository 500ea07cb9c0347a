/*
 * Subject lookup values, stored by ORMLite in the subject table with the inherited columns.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Subject.TABLE_NAME)
public class Subject extends LookUpItem {
    public static final String TABLE_NAME = "subject";
}
