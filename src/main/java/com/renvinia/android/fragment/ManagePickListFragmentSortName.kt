package com.renvinia.android.fragment

/**
 * The pick-list screen for lists whose entries have sort names (people, custom-field lists): the
 * cells show the sort name and the list is ordered by it.
 */
class ManagePickListFragmentSortName : ManagePickListFragment() {

    override fun hasSortNameCell(): Boolean {
        return true
    }
}
