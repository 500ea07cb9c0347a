/*
 * Translator lookup values, stored by ORMLite in the translator table with the inherited columns.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Translator.TABLE_NAME)
public class Translator extends LookUpItem {
    public static final String TABLE_NAME = "translator";
}
