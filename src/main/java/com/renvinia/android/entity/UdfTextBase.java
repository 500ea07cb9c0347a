package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * The text value of one user defined field for one collectible.
 */
public abstract class UdfTextBase extends UdfCollectibleValueBase {
    public static final String COLUMN_NAME_VALUE = "value";

    @DatabaseField(columnName = COLUMN_NAME_VALUE)
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
