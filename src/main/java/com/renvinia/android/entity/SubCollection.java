package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The collections of this app; books point to theirs through subcollection_id.
 */
@DatabaseTable(tableName = SubCollection.TABLE_NAME)
public class SubCollection extends SubCollectionBase {
    public static final String TABLE_NAME = "subcollection";
}
