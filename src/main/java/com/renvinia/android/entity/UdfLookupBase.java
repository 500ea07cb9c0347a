package com.renvinia.android.entity;

import android.text.TextUtils;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.UdfValueBase;
import com.renvinia.android.lookupitempicker.ILookupItem;
import com.j256.ormlite.field.DatabaseField;

/**
 * One item of the pick list of a user defined field: its text, an optional sort text and its
 * position in the list. The chosen items of a collectible point to it by id.
 */
public abstract class UdfLookupBase extends UdfValueBase implements ILookupItem {
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_UDF = "udf_id";
    public static final String COLUMN_NAME_VALUE = "value";
    public static final String COLUMN_NAME_SORT = "sort";
    public static final String COLUMN_NAME_SEQUENCE = "sequence";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_UDF, index = true)
    protected int udfId;

    @DatabaseField(columnName = COLUMN_NAME_VALUE)
    protected String value;

    @DatabaseField(columnName = COLUMN_NAME_SORT)
    protected String sort;

    /**
     * Position in the field's pick list, counted from 1.
     */
    @DatabaseField(columnName = COLUMN_NAME_SEQUENCE)
    protected int sequence;

    @Override
    public int getId() {
        return id;
    }

    public int getUdfId() {
        return udfId;
    }

    public void setUdfId(int udfId) {
        this.udfId = udfId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setValueAndSort(String value, String sort) {
        this.value = value;
        this.sort = sort;
    }

    @Override
    public String getDisplayName() {
        return value;
    }

    @Override
    public String getRawSortName() {
        return sort;
    }

    @Override
    public void setDisplayNameAndSortName(String displayName, String sortName) {
        setValueAndSort(displayName, sortName);
    }

    @Override
    public String getNormalizedDisplayName() {
        return CLZStringUtils.normalizeForSearchingAndSortingNotNull(value);
    }

    /**
     * The sort text when there is one, else the value, normalized for sorting; "" when both are
     * empty.
     */
    @Override
    public String getGeneratedSortName() {
        if (!TextUtils.isEmpty(sort)) {
            return CLZStringUtils.normalizeForSorting(sort);
        }
        if (!TextUtils.isEmpty(value)) {
            return CLZStringUtils.normalizeForSorting(value);
        }
        return "";
    }
}
