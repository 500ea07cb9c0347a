package com.renvinia.android;

import android.graphics.Color;
import android.text.TextUtils;

import com.renvinia.android.entity.Collectible;
import com.ximpleware.BookMark;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * One item of a CLZ Connect (cloud v1) sync: the cloud's copy of a collectible, read from one item
 * of the connect response, or a local collectible that the response lacks. The subclass reads its
 * fields and lists how they differ from the local collectible.
 */
public abstract class ConnectSyncItem {

    public enum ConnectSyncDirection {
        DOWNSYNC,
        UPSYNC
    }

    public enum ConnectSyncType {
        INSERT(Color.rgb(0, 128, 0)),
        UPDATE(Color.rgb(0, 0, 192)),
        DELETE(Color.rgb(192, 0, 0));

        private final int mTextColor;

        ConnectSyncType(int textColor) {
            mTextColor = textColor;
        }

        public int getTextColor() {
            return mTextColor;
        }
    }

    /** One field that differs: its label, the local value and the cloud value. */
    public static class ConnectSyncChange {
        public final String mFieldName;
        public final String mLocalValue;
        public final String mCloudValue;

        public ConnectSyncChange(String fieldName, String localValue, String cloudValue) {
            mFieldName = fieldName;
            mLocalValue = localValue;
            mCloudValue = cloudValue;
        }

        public String getLogString() {
            return mFieldName + ": local \"" + mLocalValue + "\" cloud \"" + mCloudValue + "\"";
        }
    }

    /** Inserts, then updates, then deletes; within each, by sort name. */
    public static final Comparator<ConnectSyncItem> COMPARATOR_LIST = new Comparator<ConnectSyncItem>() {
        @Override
        public int compare(ConnectSyncItem lhs, ConnectSyncItem rhs) {
            int byType = lhs.getConnectSyncType().compareTo(rhs.getConnectSyncType());
            if (byType != 0) {
                return byType;
            }
            String lhsName = lhs.getSortName() != null ? lhs.getSortName() : "";
            String rhsName = rhs.getSortName() != null ? rhs.getSortName() : "";
            return lhsName.compareToIgnoreCase(rhsName);
        }
    };

    protected String mConnectHash;
    protected final List<ConnectSyncChange> mChangeList = new ArrayList<ConnectSyncChange>();
    protected boolean mShouldDownloadCustomCover = false;

    private int mCollectibleID;
    private boolean mIsChecked = false;
    private ConnectSyncType mConnectSyncType;
    private ConnectSyncDirection mConnectSyncDirection;

    /** Reads the item element at the bookmark. */
    public abstract void init(BookMark itemBookmark);

    public void init(BookMark itemBookmark, String itemXML) {
        init(itemBookmark);
    }

    public abstract String getSortName();

    public abstract String getDisplayName();

    public abstract void setDisplayName(String newName);

    public abstract String getDetailsString();

    /** Fills the change list with the fields that differ; true when there are none. */
    public abstract boolean equalsCollectible(Collectible collectible);

    public abstract String getCustomFrontCoverURLLarge();

    public abstract void readDisplayStringsFromCollectible(Collectible collectible);

    /** The date as the connect XML writes it: yyyy, yyyy-MM or yyyy-MM-dd; empty without a year. */
    public static String connectDateString(int year, int month, int day) {
        if (year <= 0) {
            return "";
        }
        if (month <= 0) {
            return Integer.toString(year);
        }
        if (day <= 0) {
            return String.format(Locale.US, "%04d-%02d", year, month);
        }
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /** The large version of an uploaded cover lies in the folder "large" beside the original. */
    protected String convertOriginalImageURLToLarge(String originalURL) {
        if (TextUtils.isEmpty(originalURL)) {
            return originalURL;
        }
        int slash = originalURL.lastIndexOf('/');
        return originalURL.substring(0, slash + 1) + "large/" + originalURL.substring(slash + 1);
    }

    public String getConnectHash() {
        return mConnectHash;
    }

    public void setConnectHash(String connectHash) {
        mConnectHash = connectHash;
    }

    public void setCollectibleID(int collectibleID) {
        mCollectibleID = collectibleID;
    }

    /** The local collectible of the stored ID, or null. */
    public Collectible getAssociatedCollectible() {
        return CLZApplication.getInstance().getDatabase().getCollectible(mCollectibleID);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean checked) {
        mIsChecked = checked;
    }

    public ConnectSyncType getConnectSyncType() {
        return mConnectSyncType;
    }

    public void setConnectSyncType(ConnectSyncType connectSyncType) {
        mConnectSyncType = connectSyncType;
    }

    public void setConnectSyncDirection(ConnectSyncDirection connectSyncDirection) {
        mConnectSyncDirection = connectSyncDirection;
    }

    public List<ConnectSyncChange> getChangeList() {
        return mChangeList;
    }

    public boolean shouldDownloadCustomCover() {
        return mShouldDownloadCustomCover;
    }
}
