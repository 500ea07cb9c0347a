/*
 * Links books to genres, one row per book and genre, so the genres of a book are the rows carrying
 * its id in the collectible column.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Genre;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Genre items in the "bookgenre" table.
 */
@DatabaseTable(tableName = BookGenre.TABLE_NAME)
public class BookGenre extends ManyToMany<Book, Genre> {
    public static final String TABLE_NAME = "bookgenre";

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    /**
     * Indexed so the books of a genre are found by this id without a full scan; the column holds
     * the Genre's id only.
     */
    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Genre mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Genre getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Genre lookupItem) {
        mLookupItem = lookupItem;
    }
}
