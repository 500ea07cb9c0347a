package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * The one lookup item chosen for a single-value user defined field of one collectible; lookup_id
 * is the id of a UdfLookupBase row of the same field.
 */
public abstract class UdfLookupSingleBase extends UdfCollectibleValueBase {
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
