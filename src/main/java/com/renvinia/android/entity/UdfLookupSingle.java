package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The UdfLookupSingleBase rows of this app, in the "udfLookupSingle" table.
 */
@DatabaseTable(tableName = UdfLookupSingle.TABLE_NAME)
public class UdfLookupSingle extends UdfLookupSingleBase {
    public static final String TABLE_NAME = "udfLookupSingle";
}
