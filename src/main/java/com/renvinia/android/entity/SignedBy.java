package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * SignedBy lookup entity in the "signedby" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = SignedBy.TABLE_NAME)
public class SignedBy extends LookUpItem {
    public static final String TABLE_NAME = "signedby";
}
