/*
 * An ORMLite entity for the coverartist table; all columns and behaviour come from LookUpItem.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "coverartist")
public class CoverArtist extends LookUpItem {
    public static final String TABLE_NAME = "coverartist";
}
