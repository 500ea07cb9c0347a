/*
 * Declares an empty fragment whose only member is a log tag.
 */
package com.renvinia.android.fragment;

public class SyncItemDifferenceFragment extends RoboORMSherlockFragment {

    private static final String LOG = SyncItemDifferenceFragment.class.getSimpleName();

}
