package com.renvinia.android.entity;

import com.renvinia.android.database.UdfValueBase;
import com.j256.ormlite.field.DatabaseField;

/**
 * The columns every per-collectible value row of a user defined field shares: its own id, the
 * field's id and the collectible's id. Each subclass adds its value columns and its table.
 */
public abstract class UdfCollectibleValueBase extends UdfValueBase {
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_UDF = "udf_id";
    public static final String COLUMN_NAME_COLLECTIBLE = "collectible_id";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_UDF, index = true)
    protected int udfId;

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, index = true)
    protected int collectibleId;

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
}
