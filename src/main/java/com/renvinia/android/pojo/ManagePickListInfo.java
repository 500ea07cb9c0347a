/*
 * Holds a fixed description of one pick list for the management screens: which LookUpItem class it
 * lists, its titles, its identifier and the two fragment classes for the list and for one entry.
 * All fields are final and are set only in the constructors, so an instance never changes once
 * built. Being Serializable lets it be put into a Bundle or Intent extra as one object.
 */
package com.renvinia.android.pojo;

import com.renvinia.android.entity.LookUpItem;

/**
 * Describes one manageable pick list: its lookup item class, singular and plural titles, its
 * identifier, the fragment that lists its entries and the fragment that edits one entry.
 * sortNameCell marks person-type lists, whose cells show the sort name.
 */
public class ManagePickListInfo implements java.io.Serializable, com.renvinia.android.fragment.IPickItem {
    private final Class<? extends LookUpItem> lookupItemClass;
    private final String title;
    private final String titlePlural;
    private final String identifier;
    /**
     * Both fragment fields are typed Class<?>, so nothing here checks that they name fragment
     * classes.
     */
    private final Class<?> managePickListFragment;
    private final Class<?> detailFragmentClass;
    private final boolean sortNameCell;

    public ManagePickListInfo(Class<? extends LookUpItem> lookupItemClass, String title, String titlePlural, String identifier,
                              Class<?> managePickListFragment, Class<?> detailFragmentClass) {
        // The six-argument form serves lists that are not person-type: it passes false for
        // sortNameCell, so their cells do not show the sort name.
        this(lookupItemClass, title, titlePlural, identifier, managePickListFragment, detailFragmentClass, false);
    }

    public ManagePickListInfo(Class<? extends LookUpItem> lookupItemClass, String title, String titlePlural, String identifier,
                              Class<?> managePickListFragment, Class<?> detailFragmentClass, boolean sortNameCell) {
        // Each argument is stored as given, with no null checks, so a null title or class is only
        // noticed by whoever reads it later.
        this.lookupItemClass = lookupItemClass;
        this.title = title;
        this.titlePlural = titlePlural;
        this.identifier = identifier;
        this.managePickListFragment = managePickListFragment;
        this.detailFragmentClass = detailFragmentClass;
        this.sortNameCell = sortNameCell;
    }

    public Class<? extends LookUpItem> getLookupItemClass() { return lookupItemClass; }
    public String getTitle() { return title; }
    public String getTitlePlural() { return titlePlural; }
    public String getIdentifier() { return identifier; }
    public Class<?> getManagePickListFragment() { return managePickListFragment; }
    public Class<?> getDetailFragmentClass() { return detailFragmentClass; }
    public boolean getSortNameCell() { return sortNameCell; }
}
