/*
 * Joins books to their cover artists, one row per pair, through the two columns named by
 * ManyToMany; the overrides only read and write the typed fields.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.CoverArtist;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its CoverArtist items in the "bookcoverartist" table.
 */
@DatabaseTable(tableName = BookCoverArtist.TABLE_NAME)
public class BookCoverArtist extends ManyToMany<Book, CoverArtist> {
    public static final String TABLE_NAME = "bookcoverartist";

    /**
     * The column receives just the id of the Book set here, so that book needs a stored id before
     * the link row is created; the index serves lookups by book.
     */
    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private CoverArtist mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public CoverArtist getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(CoverArtist lookupItem) {
        mLookupItem = lookupItem;
    }
}
