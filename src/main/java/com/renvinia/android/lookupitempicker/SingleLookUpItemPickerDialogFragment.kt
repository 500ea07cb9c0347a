package com.renvinia.android.lookupitempicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renvinia.R
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.android.pojo.ManagePickListInfo

/**
 * The single-value picker as a dialog, for screens that show their pickers as dialogs: a tap on a
 * row hands the item to onPicked and closes the dialog.
 */
class SingleLookUpItemPickerDialogFragment : RoboORMSherlockDialogFragment() {

    /** Not kept across recreation; a recreated dialog picks nothing. */
    var onPicked: ((ILookupItem) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.fragment_root }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val picker = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_PICKER) as? SingleLookUpItemPickerFragment
            ?: SingleLookUpItemPickerFragment().also {
                it.arguments = requireArguments()
                childFragmentManager.beginTransaction().add(R.id.fragment_root, it, FRAGMENT_TAG_PICKER).commitNow()
            }
        picker.preselectedValues = listOfNotNull(requireArguments().getString(ARG_SELECTED_VALUE))
        picker.singleLookUpItemPickerFragmentListener = SingleLookUpItemPickerFragment.SingleLookUpItemPickerFragmentListener { _, lookUpItem ->
            onPicked?.invoke(lookUpItem)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // A dialog wraps its content, which would leave the list no height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        private const val FRAGMENT_TAG_PICKER = "FRAGMENT_TAG_PICKER"
        private const val ARG_SELECTED_VALUE = "ARG_SELECTED_VALUE"

        /** The picker's own arguments, and the value the field holds now, shown selected. */
        fun newInstance(managePickListInfo: ManagePickListInfo?, selectedValue: String?) = SingleLookUpItemPickerDialogFragment().apply {
            arguments = SingleLookUpItemPickerFragment.newInstance(managePickListInfo, null).requireArguments()
                .apply { putString(ARG_SELECTED_VALUE, selectedValue) }
        }
    }
}
