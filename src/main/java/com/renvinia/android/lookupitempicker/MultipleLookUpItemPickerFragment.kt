package com.renvinia.android.lookupitempicker

import android.os.Bundle
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.pojo.ManagePickListInfo

/**
 * Picks any number of look-up items: a tap on a row checks or unchecks it, and the apply button
 * hands over the checked items in the order they were checked.
 */
class MultipleLookUpItemPickerFragment : LookUpItemPickerFragment() {

    fun interface MultipleLookUpItemPickerFragmentListener {
        fun didPickLookUpItems(fragment: MultipleLookUpItemPickerFragment, lookUpItems: List<ILookupItem>)
    }

    /**
     * Not kept across recreation; the host sets it again.
     */
    var multipleLookUpItemPickerFragmentListener: MultipleLookUpItemPickerFragmentListener? = null

    override val shouldShowCheckBoxesInCells: Boolean = true
    override val shouldShowApplyButton: Boolean = true

    override fun onItemClick(position: Int, lookUpItem: ILookupItem) {
        if (selectedValues.contains(lookUpItem)) {
            selectedValues.remove(lookUpItem)
        } else {
            selectedValues.add(lookUpItem)
        }
        recyclerViewAdapter.notifyItemChanged(position)
    }

    override fun applyButtonPushed() {
        multipleLookUpItemPickerFragmentListener?.didPickLookUpItems(this, selectedValues.toList())
    }

    companion object {

        /**
         * When both are given, the pick list wins over the UDF definition.
         */
        fun newInstance(managePickListInfo: ManagePickListInfo?, udfDefinition: UdfDefinitionBase?): MultipleLookUpItemPickerFragment {
            val fragment = MultipleLookUpItemPickerFragment()
            val args = Bundle()
            managePickListInfo?.let {
                args.putString(ARG_MANAGE_PICKLIST_INFO_IDENTIFIER, it.identifier)
                args.putBoolean(ARG_SORTNAME_CELL, it.sortNameCell)
            }
            udfDefinition?.let {
                args.putSerializable(ARG_UDF_DEFINITION, it)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
