package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Tag lookup entity in the "tag" table; all fields and behavior come from LookUpItem.
 */
@DatabaseTable(tableName = Tag.TABLE_NAME)
public class Tag extends LookUpItem {
    public static final String TABLE_NAME = "tag";
}
