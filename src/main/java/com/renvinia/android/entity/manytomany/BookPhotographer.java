/*
 * Stores which Photographer items belong to which Book, one row per pairing, with the typed
 * getters and setters serving ManyToMany's generic contract.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Photographer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Photographer items in the "bookphotographer" table.
 */
@DatabaseTable(tableName = BookPhotographer.TABLE_NAME)
public class BookPhotographer extends ManyToMany<Book, Photographer> {
    public static final String TABLE_NAME = "bookphotographer";

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    /**
     * The column holds the Photographer's id, indexed so the books of one photographer are found
     * by it; the item is saved first so it has an id to store.
     */
    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Photographer mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Photographer getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Photographer lookupItem) {
        mLookupItem = lookupItem;
    }
}
