package com.renvinia.android.lookupitempicker

import android.os.Bundle
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.pojo.ManagePickListInfo

/**
 * Picks one look-up item: a tap on a row picks it at once, so there are no check boxes and no
 * apply button.
 */
class SingleLookUpItemPickerFragment : LookUpItemPickerFragment() {

    fun interface SingleLookUpItemPickerFragmentListener {
        fun didPickLookUpItem(fragment: SingleLookUpItemPickerFragment, lookUpItem: ILookupItem)
    }

    /**
     * Not kept across recreation; the host sets it again.
     */
    var singleLookUpItemPickerFragmentListener: SingleLookUpItemPickerFragmentListener? = null

    override val shouldShowCheckBoxesInCells: Boolean = false
    override val shouldShowApplyButton: Boolean = false

    override fun onItemClick(position: Int, lookUpItem: ILookupItem) {
        singleLookUpItemPickerFragmentListener?.didPickLookUpItem(this, lookUpItem)
    }

    override fun applyButtonPushed() {
    }

    companion object {

        /**
         * When both are given, the pick list wins over the UDF definition.
         */
        fun newInstance(managePickListInfo: ManagePickListInfo?, udfDefinition: UdfDefinitionBase?): SingleLookUpItemPickerFragment {
            val fragment = SingleLookUpItemPickerFragment()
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
