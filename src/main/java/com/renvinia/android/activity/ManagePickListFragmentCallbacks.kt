/*
 * Opens the detail dialog for a pick-list entry on behalf of a ManagePickListFragment, either to
 * add a new entry or to edit a picked one. Both paths choose the detail fragment class the same
 * way, configure it and show it through the owning ManagePickListsActivity. Each path also stores
 * the dialog in the activity's mManagePickListDetailFragment, so the activity can re-attach its
 * listener after recreation. When the dialog is dismissed, the list fragment is scrolled to the
 * relevant entry and reloaded.
 */
package com.renvinia.android.activity

import com.renvinia.R
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.fragment.ManagePickListDetailDisplaySortNameFragment
import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.fragment.ManagePickListFragment
import com.renvinia.android.lookupitempicker.ILookupItem
import com.renvinia.android.pojo.ManagePickListInfo

class ManagePickListFragmentCallbacks(private val activity: ManagePickListsActivity) : ManagePickListFragment.ManagePickListFragmentListener {

  override fun addNewLookUpItem(fragment: ManagePickListFragment, managePickListInfo: ManagePickListInfo?, udfDefinition: UdfDefinitionBase?) {
    val managePickListDetailFragment: ManagePickListDetailFragment = if (managePickListInfo != null) {
      // The info's class is instantiated by reflection, so it needs a no-argument constructor; a
      // UDF without info always gets the sort-name detail fragment.
      managePickListInfo.detailFragmentClass.newInstance() as ManagePickListDetailFragment
    } else if (udfDefinition != null) {
      ManagePickListDetailDisplaySortNameFragment()
    } else {
      println("no managePickListInfo or udfDefinition")
      return
    }

    // The add path passes true and no item id, where the pick path passes false and the picked
    // item's id.
    managePickListDetailFragment.setArguments(managePickListInfo?.identifier, udfDefinition, null, true, null)
    managePickListDetailFragment.apply {
      managePickListDetailFragmentListener =
          AddNewLookUpItemListener(this@ManagePickListFragmentCallbacks.activity, this, fragment)
      // On dismiss, the list scrolls to whatever item the dialog now holds, if any, then reloads
      // so it shows the change.
      setOnDismissListener {
        val currentLookupItem = getCurrentLookupItem()

        if (currentLookupItem != null) {
          fragment.setScrollToItem(currentLookupItem.displayName)
        }
        fragment.reloadData()
      }
    }

    activity.showAsDialogOnLarge(managePickListDetailFragment, "FRAGMENT_TAG_MPL_DETAIL", R.id.layout_mainpanel)
    activity.mManagePickListDetailFragment = managePickListDetailFragment

    activity.updateTitleWithDelay()
  }

  override fun didPickLookUpItem(fragment: ManagePickListFragment, lookUpItem: ILookupItem, managePickListInfo: ManagePickListInfo?, udfDefinition: UdfDefinitionBase?) {
    val managePickListDetailFragment: ManagePickListDetailFragment = if (managePickListInfo != null) {
      managePickListInfo.detailFragmentClass.newInstance() as ManagePickListDetailFragment
    } else if (udfDefinition != null) {
      ManagePickListDetailDisplaySortNameFragment()
    } else {
      println("no managePickListInfo or udfDefinition")
      return
    }

    managePickListDetailFragment.setArguments(managePickListInfo?.identifier, udfDefinition, null, false, Integer.valueOf(lookUpItem.id))
    managePickListDetailFragment.apply {
      // Editing reuses the activity's shared detail listener rather than a per-dialog one.
      managePickListDetailFragmentListener = this@ManagePickListFragmentCallbacks.activity.mManagePickListDetailFragmentListener
      setOnDismissListener {
        if (getCurrentLookupItem() != null) {
          fragment.setScrollToItem(lookUpItem.displayName)
        }
        fragment.reloadData()
      }
    }

    activity.showAsDialogOnLarge(managePickListDetailFragment, "FRAGMENT_TAG_MPL_DETAIL", R.id.layout_mainpanel)
    activity.mManagePickListDetailFragment = managePickListDetailFragment
  }

}
