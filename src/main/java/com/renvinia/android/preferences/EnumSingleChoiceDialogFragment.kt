/*
 * Base for dialogs that let the user pick one enum constant. A subclass supplies the constants,
 * their labels and integer ids, and a result key, and the caller puts the current id in the
 * arguments under ARG_SELECTED_ID. A tap posts the picked id to the parent fragment manager under
 * the subclass's key and closes the dialog, and the receiver reads the id with getPickedId.
 */
package com.renvinia.android.preferences

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

abstract class EnumSingleChoiceDialogFragment<T> : DialogFragment() where T : Enum<T> {

    abstract val title: String
    abstract fun getId(enumValue: T): Int
    abstract fun getDisplayValue(enumValue: T): String
    abstract val entries: Array<T>
    abstract val fragmentResultKey: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dataList = entries.map { getDisplayValue(it) }.toTypedArray()
        // Only a missing arguments bundle fails here; a bundle without the key yields 0 from
        // getInt.
        val selectedId = requireNotNull(arguments?.getInt(ARG_SELECTED_ID)) { "ARG_SELECTED_ID must be provided" }
        // This is -1 when no entry has that id, and then no row is shown as checked.
        val selectedIndex: Int = entries.indexOfFirst { x -> getId(x) == selectedId }

        val builder = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setSingleChoiceItems(dataList, selectedIndex) { _, which ->
                val selectedData = entries[which]
                val result = Bundle()

                // PICKED_ID is private, so receivers must read this value through getPickedId.
                result.putInt(PICKED_ID, getId(selectedData))
                parentFragmentManager.setFragmentResult(fragmentResultKey, result)

                dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)

        return builder.create()
    }

    companion object {
        const val ARG_SELECTED_ID = "ARG_SELECTED_ID"
        private const val PICKED_ID = "PICKED_ID"

        /**
         * Returns 0 if the bundle lacks the key, as Bundle.getInt does by default.
         */
        fun getPickedId(result: Bundle): Int {
            return result.getInt(PICKED_ID)
        }

        fun setInput(fragment: EnumSingleChoiceDialogFragment<*>) {
        }
    }
}
