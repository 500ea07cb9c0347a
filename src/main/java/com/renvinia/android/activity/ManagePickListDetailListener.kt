package com.renvinia.android.activity

import com.renvinia.android.fragment.ManagePickListDetailFragment

/**
 * Closes the detail dialog for an edited entry; the list reloads in the dialog's dismiss listener.
 */
class ManagePickListDetailListener(private val activity: ManagePickListsActivity) : ManagePickListDetailFragment.ManagePickListDetailFragmentListener {

  override fun requestClose(managePickListDetailFragment: ManagePickListDetailFragment?) {
    managePickListDetailFragment?.dismiss()
    activity.mManagePickListDetailFragment = null
    activity.updateTitleWithDelay()
  }
}
