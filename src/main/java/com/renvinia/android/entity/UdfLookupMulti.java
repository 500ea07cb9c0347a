package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The UdfLookupMultiBase rows of this app, in the "udfLookupMulti" table.
 */
@DatabaseTable(tableName = UdfLookupMulti.TABLE_NAME)
public class UdfLookupMulti extends UdfLookupMultiBase {
    public static final String TABLE_NAME = "udfLookupMulti";
}
