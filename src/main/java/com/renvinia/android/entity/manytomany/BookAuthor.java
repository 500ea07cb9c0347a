/*
 * Pairs one Book with one Author per row, so a book with three authors has three rows; ManyToMany
 * fixes the column names and the getter and setter contract these typed fields fill.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Author;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Author items in the "bookauthor" table.
 */
@DatabaseTable(tableName = BookAuthor.TABLE_NAME)
public class BookAuthor extends ManyToMany<Book, Author> {
    public static final String TABLE_NAME = "bookauthor";

    /**
     * Both links are foreign and indexed: each column holds only the other row's id, and reads
     * give objects with just that id set.
     */
    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Author mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Author getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Author lookupItem) {
        mLookupItem = lookupItem;
    }
}
