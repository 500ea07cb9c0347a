package com.renvinia.android.activity

import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.fragment.ManagePickListFragment

/**
 * Closes the detail dialog of a newly added entry, then scrolls the list to the new entry and
 * reloads it.
 */
class AddNewLookUpItemListener(
    private val activity: ManagePickListsActivity,
    private val detailFragment: ManagePickListDetailFragment,
    private val listFragment: ManagePickListFragment
) : ManagePickListDetailFragment.ManagePickListDetailFragmentListener {

  override fun requestClose(managePickListDetailFragment: ManagePickListDetailFragment?) {
    detailFragment.dismiss()
    detailFragment.getCurrentLookupItem()?.let {
      listFragment.setScrollToItem(it.displayName)
    }
    listFragment.reloadData()
    activity.mManagePickListDetailFragment = null
    activity.updateTitleWithDelay()
  }
}
