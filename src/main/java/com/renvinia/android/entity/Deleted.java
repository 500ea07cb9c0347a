package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The tombstone class of this app, stored in the same table as DeletedBase.
 */
@DatabaseTable(tableName = DeletedBase.TABLE_NAME)
public class Deleted extends DeletedBase {
}
