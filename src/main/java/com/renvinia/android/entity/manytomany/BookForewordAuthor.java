/*
 * Many-to-many link between books and foreword authors: one row per book and foreword author pair,
 * stored in two id columns whose names come from ManyToMany.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.ForewordAuthor;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its ForewordAuthor items in the "bookforewordauthor" table.
 */
@DatabaseTable(tableName = BookForewordAuthor.TABLE_NAME)
public class BookForewordAuthor extends ManyToMany<Book, ForewordAuthor> {
    public static final String TABLE_NAME = "bookforewordauthor";

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    /**
     * As a foreign field, a row read from the table gives a ForewordAuthor with only its id
     * filled; its other fields stay empty until that item is refreshed or loaded.
     */
    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private ForewordAuthor mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public ForewordAuthor getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(ForewordAuthor lookupItem) {
        mLookupItem = lookupItem;
    }
}
