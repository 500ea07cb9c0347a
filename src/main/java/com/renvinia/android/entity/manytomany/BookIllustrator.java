/*
 * Join rows between books and illustrators: each row ties one Book to one Illustrator, and several
 * rows with the same book id list all its illustrators.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Illustrator;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Book to one of its Illustrator items in the "bookillustrator" table.
 */
@DatabaseTable(tableName = BookIllustrator.TABLE_NAME)
public class BookIllustrator extends ManyToMany<Book, Illustrator> {
    public static final String TABLE_NAME = "bookillustrator";

    @DatabaseField(columnName = COLUMN_NAME_COLLECTIBLE, foreign = true, index = true)
    private Book mCollectible;

    /**
     * Foreign and indexed, the column stores the Illustrator's id alone; the loaded object has
     * that id and no other fields set.
     */
    @DatabaseField(columnName = COLUMN_NAME_LOOKUP_ITEM, foreign = true, index = true)
    private Illustrator mLookupItem;

    @Override
    public Book getCollectible() {
        return mCollectible;
    }

    @Override
    public void setCollectible(Book collectible) {
        mCollectible = collectible;
    }

    @Override
    public Illustrator getLookupItem() {
        return mLookupItem;
    }

    @Override
    public void setLookupItem(Illustrator lookupItem) {
        mLookupItem = lookupItem;
    }
}
