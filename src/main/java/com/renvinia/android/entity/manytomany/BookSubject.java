/*
 * Gives ORMLite the concrete Book and Subject types for a link row. The column names, the
 * generated id and the sort order come from ManyToMany, and the overrides serve its abstract
 * accessors.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Subject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Subject items in the "booksubject" table.
 */
@DatabaseTable(tableName = BookSubject.TABLE_NAME)
public class BookSubject extends ManyToMany<Book, Subject> {
    public static final String TABLE_NAME = "booksubject";

    /**
     * Only the Book's id is stored in this column. A loaded row's Book holds just that id unless
     * ORMLite refreshes it.
     */
    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Subject mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Subject getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Subject lookupItem) {
        mLookupItem = lookupItem;
    }
}
