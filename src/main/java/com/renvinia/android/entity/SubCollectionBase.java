package com.renvinia.android.entity;

import android.text.TextUtils;

import com.renvinia.android.database.Database;
import com.renvinia.android.util.VTDHelp;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.ximpleware.VTDNav;

import java.sql.SQLException;

/**
 * A named collection that collectibles belong to. The hash identifies it across devices; the sort
 * rank orders the collections, lowest first.
 */
public abstract class SubCollectionBase {
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_DISPLAY_NAME = "displayname";
    public static final String COLUMN_NAME_HASH = "hash";
    public static final String COLUMN_NAME_SORT_RANK = "sortrank";

    /**
     * Hash of the collection every database starts with.
     */
    public static final String DEFAULT_COLLECTION_HASH = "CLZ-0000";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_DISPLAY_NAME)
    protected String mDisplayName;

    @DatabaseField(columnName = COLUMN_NAME_HASH, index = true)
    protected String mHash;

    @DatabaseField(columnName = COLUMN_NAME_SORT_RANK)
    protected int mSortRank;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    public int getSortRank() {
        return mSortRank;
    }

    public void setSortRank(int sortRank) {
        mSortRank = sortRank;
    }

    /**
     * Resource id of the icon shown for this collection in the collection picker; 0 means no
     * icon, which is the case unless a subclass gives one.
     */
    public int getCollectionPickerIconResId() {
        return 0;
    }

    /**
     * Type of the collection, under which its sort option is saved; 0 unless a subclass gives one.
     */
    public int getCollectionTypeId() {
        return 0;
    }

    /**
     * Gives this collection the fixed hash and the first rank of the collection every database
     * starts with. The display name is left to the caller.
     */
    public void setValuesForDefaultCollection() {
        mHash = DEFAULT_COLLECTION_HASH;
        mSortRank = 0;
    }

    /**
     * Reads the collection element the navigator is on and returns the stored collection with its
     * hash, inserting a new one with the element's name when there is none. Returns null
     * for an element without a hash, or when the lookup or insert fails.
     */
    public static <T extends SubCollectionBase> T getOrInsertFromCloudXml(VTDNav vn, Database database, Class<T> clazz) {
        String hash = VTDHelp.textForTag(vn, COLUMN_NAME_HASH);
        String displayName = VTDHelp.textForTag(vn, COLUMN_NAME_DISPLAY_NAME);

        if (TextUtils.isEmpty(hash)) {
            return null;
        }

        try {
            Dao<T, Integer> dao = database.getDaoForClass(clazz);
            T existing = dao.queryBuilder().where().eq(COLUMN_NAME_HASH, hash).queryForFirst();
            if (existing != null) {
                return existing;
            }

            T subCollection = clazz.newInstance();
            subCollection.setHash(hash);
            subCollection.setDisplayName(displayName);
            // Like a collection the user adds, it goes after the existing ones.
            subCollection.setSortRank((int) dao.countOf());
            dao.create(subCollection);
            return subCollection;
        } catch (SQLException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }
}
