/*
 * A reading-status picker built on the shared enum dialog that lists every ReadingStatus constant
 * by displayName. The tapped constant's id is posted under FRAGMENT_RESULT_KEY. Build it through
 * newInstance so the current id reaches the arguments.
 */
package com.renvinia.android.preferences

import android.os.Bundle
import com.renvinia.android.enums.ReadingStatus

class ReadingStatusPickerDialogFragment : EnumSingleChoiceDialogFragment<ReadingStatus>() {
    override val title: String = "Reading Status"
    override val entries: Array<ReadingStatus> = ReadingStatus.entries.toTypedArray()
    override val fragmentResultKey: String = FRAGMENT_RESULT_KEY

    override fun getId(enumValue: ReadingStatus): Int {
        return enumValue.id
    }

    override fun getDisplayValue(enumValue: ReadingStatus): String {
        return enumValue.displayName
    }

    companion object {
        fun newInstance(selectedId: Int): ReadingStatusPickerDialogFragment {
            val args = Bundle().apply {
                putInt(ARG_SELECTED_ID, selectedId)
            }
            return ReadingStatusPickerDialogFragment().apply {
                arguments = args
            }
        }

        /**
         * A result listener must register on the dialog's parent fragment manager with this exact
         * key.
         */
        const val FRAGMENT_RESULT_KEY = "ReadingStatusPickerDialogFragmentResult"
    }
}
