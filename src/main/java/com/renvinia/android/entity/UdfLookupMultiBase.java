package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * One of the lookup items chosen for a multi-value user defined field of one collectible, a row
 * for each item; lookup_id is the id of a UdfLookupBase row of the same field.
 */
public abstract class UdfLookupMultiBase extends UdfCollectibleValueBase {
    public static final String COLUMN_NAME_LOOKUP = "lookup_id";

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP, index = true)
    protected int lookupId;

    public int getLookupId() {
        return lookupId;
    }

    public void setLookupId(int lookupId) {
        this.lookupId = lookupId;
    }
}
