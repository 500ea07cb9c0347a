/*
 * One row per book and ghostwriter pair, joining the Book and Ghostwriter tables through two
 * indexed id columns named by ManyToMany.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Ghostwriter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Ghostwriter items in the "bookghostwriter" table.
 */
@DatabaseTable(tableName = BookGhostwriter.TABLE_NAME)
public class BookGhostwriter extends ManyToMany<Book, Ghostwriter> {
    public static final String TABLE_NAME = "bookghostwriter";

    /**
     * Creating a row stores the id of the Book set here, so the book is saved before the link;
     * reads return a Book holding just that id.
     */
    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Ghostwriter mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Ghostwriter getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Ghostwriter lookupItem) {
        mLookupItem = lookupItem;
    }
}
