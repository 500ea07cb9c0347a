package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * The numeric value of one user defined field for one collectible. Whole numbers are stored
 * as they are, decimals as whole hundredths and booleans as 1 or 0.
 */
public abstract class UdfNumberBase extends UdfCollectibleValueBase {
    public static final String COLUMN_NAME_VALUE = "value";

    @DatabaseField(columnName = COLUMN_NAME_VALUE)
    protected int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
