package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The UdfNumberBase rows of this app, in the "udfNumber" table.
 */
@DatabaseTable(tableName = UdfNumber.TABLE_NAME)
public class UdfNumber extends UdfNumberBase {
    public static final String TABLE_NAME = "udfNumber";
}
