package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.LookUpItem;
import com.j256.ormlite.field.DatabaseField;

/**
 * One row of a join table linking a collectible to a lookup item, with the item's position in the
 * collectible's list. The two foreign columns are declared by each subclass with its concrete
 * types, so ORMLite can match them when joining the collectible or lookup item table.
 */
public abstract class ManyToMany<C extends Collectible, L extends LookUpItem> {
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_COLLECTIBLE = "collectible_id";
    public static final String COLUMN_NAME_LOOKUP_ITEM = "lookupitem_id";
    public static final String COLUMN_NAME_SORT_ORDER = "sortorder";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    protected int id;

    /**
     * Position of the lookup item in the collectible's list, lowest first.
     */
    @DatabaseField(columnName = COLUMN_NAME_SORT_ORDER, index = true)
    protected int sortOrder;

    public int getId() {
        return id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public abstract C getCollectible();

    public abstract void setCollectible(C collectible);

    public abstract L getLookupItem();

    public abstract void setLookupItem(L lookupItem);
}
