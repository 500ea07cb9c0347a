package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The UdfDateBase rows of this app, in the "udfDate" table.
 */
@DatabaseTable(tableName = UdfDate.TABLE_NAME)
public class UdfDate extends UdfDateBase {
    public static final String TABLE_NAME = "udfDate";
}
