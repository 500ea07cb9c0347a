/*
 * Typed link row between a Book and a Translator. The subclass only supplies the two foreign
 * fields with concrete types, while ManyToMany supplies the column names, the generated id and the
 * sort order that places the translator in the book's list.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Translator;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Translator items in the "booktranslator" table.
 */
@DatabaseTable(tableName = BookTranslator.TABLE_NAME)
public class BookTranslator extends ManyToMany<Book, Translator> {
    public static final String TABLE_NAME = "booktranslator";

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Translator mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Translator getLookupItem() {
        return mLookupItem;
    }

    /**
     * Sets the object only; the link in the database changes when the row is saved through
     * ORMLite.
     */
    @Override
    public void setLookupItem(Translator lookupItem) {
        mLookupItem = lookupItem;
    }
}
