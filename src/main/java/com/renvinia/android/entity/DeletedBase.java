package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Tombstone of a deleted collectible: its sync GUID, so the deletion can be sent to the server,
 * and its title, for the sync log. Deleted is the same table.
 */
@DatabaseTable(tableName = DeletedBase.TABLE_NAME)
public abstract class DeletedBase {
    public static final String TABLE_NAME = "deleted";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_GUID = "guid";
    public static final String COLUMN_NAME_TITLE = "title";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_GUID, index = true)
    protected String mGUID;

    @DatabaseField(columnName = COLUMN_NAME_TITLE)
    protected String mTitle;

    public int getId() {
        return id;
    }

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String guid) {
        mGUID = guid;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
