package com.renvinia.android.entity;

import com.renvinia.android.database.UdfValueBase;
import com.j256.ormlite.field.DatabaseField;

/**
 * The one lookup item chosen for a single-value user defined field of one collectible; lookup_id
 * is the id of a UdfLookupBase row of the same field.
 */
public abstract class UdfLookupSingleBase extends UdfValueBase {
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_UDF = "udf_id";
    public static final String COLUMN_NAME_COLLECTIBLE = "collectible_id";
    public static final String COLUMN_NAME_LOOKUP = "lookup_id";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_UDF, index = true)
    protected int udfId;

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, index = true)
    protected int collectibleId;

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP, index = true)
    protected int lookupId;

    public int getId() {
        return id;
    }

    public int getUdfId() {
        return udfId;
    }

    public void setUdfId(int udfId) {
        this.udfId = udfId;
    }

    public int getCollectibleId() {
        return collectibleId;
    }

    public void setCollectibleId(int collectibleId) {
        this.collectibleId = collectibleId;
    }

    public int getLookupId() {
        return lookupId;
    }

    public void setLookupId(int lookupId) {
        this.lookupId = lookupId;
    }
}
