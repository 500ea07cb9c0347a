/*
 * Records that an Editor worked on a Book, one row per pair; a book with two editors has two rows,
 * each pointing at one editor.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Editor;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Editor items in the "bookeditor" table.
 */
@DatabaseTable(tableName = BookEditor.TABLE_NAME)
public class BookEditor extends ManyToMany<Book, Editor> {
    public static final String TABLE_NAME = "bookeditor";

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    /**
     * Foreign and indexed like the book column: only the Editor's id is stored, and a loaded row
     * holds an Editor with just its id.
     */
    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Editor mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Editor getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Editor lookupItem) {
        mLookupItem = lookupItem;
    }
}
