package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The UdfTextBase rows of this app, in the "udfText" table.
 */
@DatabaseTable(tableName = UdfText.TABLE_NAME)
public class UdfText extends UdfTextBase {
    public static final String TABLE_NAME = "udfText";
}
