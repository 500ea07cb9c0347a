/*
 * Narrator lookup values, stored by ORMLite in the narrator table with the inherited columns.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Narrator.TABLE_NAME)
public class Narrator extends LookUpItem {
    public static final String TABLE_NAME = "narrator";
}
