/*
 * Declares, for ORMLite, the Book and Tag columns of one link row, reusing the column names,
 * generated id and sort order from ManyToMany.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Tag;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Tag items in the "booktag" table.
 */
@DatabaseTable(tableName = BookTag.TABLE_NAME)
public class BookTag extends ManyToMany<Book, Tag> {
    public static final String TABLE_NAME = "booktag";

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    /**
     * Indexed like the Book column, so lookups by tag as well as by book can use an index. Only
     * the Tag's id is stored.
     */
    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Tag mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Tag getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Tag lookupItem) {
        mLookupItem = lookupItem;
    }
}
