package com.renvinia.android.entity;

import com.renvinia.android.database.UdfValueBase;
import com.j256.ormlite.field.DatabaseField;

/**
 * The numeric value of one user defined field for one collectible. Whole numbers are stored
 * as they are, decimals as whole hundredths and booleans as 1 or 0.
 */
public abstract class UdfNumberBase extends UdfValueBase {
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
    protected int value;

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

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
