package com.renvinia.android.lookupitempicker;

/**
 * An entry of a pick list, as the pickers and the pick list screens show, sort and edit it.
 */
public interface ILookupItem {
    int getId();

    String getDisplayName();

    String getRawSortName();

    String getNormalizedDisplayName();

    String getGeneratedSortName();

    void setDisplayNameAndSortName(String displayName, String sortName);
}
