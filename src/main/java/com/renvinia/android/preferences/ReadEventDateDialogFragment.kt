/*
 * A date picker built on the shared enum dialog that lists every ReadEventDate constant by
 * displayName and reports the tapped constant's id under FRAGMENT_RESULT_KEY. Create it with
 * newInstance so that the current id is in the arguments.
 */
package com.renvinia.android.preferences

import android.os.Bundle
import com.renvinia.android.ReadEventDate

class ReadEventDateDialogFragment : EnumSingleChoiceDialogFragment<ReadEventDate>() {
    override val title: String = "Date"
    override val entries: Array<ReadEventDate> = ReadEventDate.entries.toTypedArray()
    override val fragmentResultKey: String = FRAGMENT_RESULT_KEY

    override fun getId(enumValue: ReadEventDate): Int {
        return enumValue.id
    }

    override fun getDisplayValue(enumValue: ReadEventDate): String {
        return enumValue.displayName
    }

    companion object {
        /**
         * The id passed here decides which row starts checked; an id matching no constant leaves
         * every row unchecked.
         */
        fun newInstance(selectedId: Int): ReadEventDateDialogFragment {
            val args = Bundle().apply {
                putInt(ARG_SELECTED_ID, selectedId)
            }
            return ReadEventDateDialogFragment().apply {
                arguments = args
            }
        }

        const val FRAGMENT_RESULT_KEY = "ReadEventDateDialogFragmentResult"
    }
}
