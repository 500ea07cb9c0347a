/*
 * Ties a Book to a Narrator, one row for each pair, using the collectible and lookup item columns
 * that ManyToMany names.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Narrator;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Narrator items in the "booknarrator" table.
 */
@DatabaseTable(tableName = BookNarrator.TABLE_NAME)
public class BookNarrator extends ManyToMany<Book, Narrator> {
    public static final String TABLE_NAME = "booknarrator";

    /**
     * Only the book's id is kept here; indexing it lets all narrators of one book be read by that
     * id, and loaded rows give a Book with just the id.
     */
    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Narrator mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Narrator getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Narrator lookupItem) {
        mLookupItem = lookupItem;
    }
}
