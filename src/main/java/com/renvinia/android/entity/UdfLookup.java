package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The UdfLookupBase rows of this app, in the "udfLookup" table.
 */
@DatabaseTable(tableName = UdfLookup.TABLE_NAME)
public class UdfLookup extends UdfLookupBase {
    public static final String TABLE_NAME = "udfLookup";
}
