package com.renvinia.android.entity;

import com.renvinia.android.database.UdfValueBase;
import com.j256.ormlite.field.DatabaseField;

/**
 * The text value of one user defined field for one collectible.
 */
public abstract class UdfTextBase extends UdfValueBase {
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_UDF = "udf_id";
    public static final String COLUMN_NAME_COLLECTIBLE = "collectible_id";
    public static final String COLUMN_NAME_VALUE = "value";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_UDF, index = true)
    protected int udfId;

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, index = true)
    protected int collectibleId;

    @DatabaseField(columnName = COLUMN_NAME_VALUE)
    protected String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
