/*
 * Maps one row linking a Book to a SignedBy for ORMLite. The two foreign fields fill the
 * collectible_id and lookupitem_id columns named in ManyToMany, which also holds the id and
 * sortorder columns. The accessors implement its abstract ones, so shared link code can read this
 * row without knowing the concrete types.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.SignedBy;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its SignedBy items in the "booksignedby" table.
 */
@DatabaseTable(tableName = BookSignedBy.TABLE_NAME)
public class BookSignedBy extends ManyToMany<Book, SignedBy> {
    public static final String TABLE_NAME = "booksignedby";

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private SignedBy mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public SignedBy getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(SignedBy lookupItem) {
        mLookupItem = lookupItem;
    }
}
