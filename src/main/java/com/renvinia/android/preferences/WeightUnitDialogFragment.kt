/*
 * Dialog for choosing how book weight is shown, listing every WeightUnit by displayName.
 * newInstance stores the current unit's id, and onCreateDialog checks the matching row. A tap
 * posts the chosen id under RESULT_BUNDLE_KEY with REQUEST_KEY to the parent fragment manager and
 * dismisses the dialog. It extends DialogFragment directly and uses its own keys instead of the
 * shared enum base.
 */
package com.renvinia.android.preferences

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.android.enums.WeightUnit

class WeightUnitDialogFragment : DialogFragment() {

    companion object {

        private const val ARG_CURRENT_ID = "currentId"
        const val RESULT_BUNDLE_KEY = "selectedId"
        const val REQUEST_KEY = "WeightUnitDialogFragment"

        fun newInstance(currentUnit: WeightUnit?): WeightUnitDialogFragment =
            WeightUnitDialogFragment().apply {
                arguments = Bundle().apply {
                    // A null unit leaves the bundle empty, though arguments is still set.
                    if (currentUnit != null) putInt(ARG_CURRENT_ID, currentUnit.id)
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val units = WeightUnit.entries.toTypedArray()
        val labels = units.map { it.displayName }.toTypedArray()
        // Because newInstance always sets arguments, the GRAMS fallback applies only when
        // arguments is null. An empty bundle gives getInt's default 0, so the row whose id is 0 is
        // checked, or none if no unit has that id.
        val currentId = arguments?.getInt(ARG_CURRENT_ID) ?: WeightUnit.GRAMS.id
        val checkedItem = units.indexOfFirst { it.id == currentId }

        return AlertDialog.Builder(requireContext())
            .setTitle("Show book weight as:")
            .setSingleChoiceItems(labels, checkedItem) { _, which ->
                val result = Bundle().apply {
                    // The result is the unit's id, not its position; for example, tapping row 2
                    // sends units[2].id.
                    putInt(RESULT_BUNDLE_KEY, units[which].id)
                }
                parentFragmentManager.setFragmentResult(REQUEST_KEY, result)
                dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
