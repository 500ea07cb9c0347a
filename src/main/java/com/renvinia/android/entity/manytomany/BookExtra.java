/*
 * Each row links one Book to one Extra lookup item, filling the collectible and lookup item slots
 * that ManyToMany defines with these two typed fields.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Extra;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Extra items in the "bookextra" table.
 */
@DatabaseTable(tableName = BookExtra.TABLE_NAME)
public class BookExtra extends ManyToMany<Book, Extra> {
    public static final String TABLE_NAME = "bookextra";

    /**
     * Only the book's id lands in this column; the index makes finding all extras of one book a
     * lookup on it.
     */
    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Extra mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Extra getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Extra lookupItem) {
        mLookupItem = lookupItem;
    }
}
