/*
 * A picker for the time-field display format built on the shared enum dialog. It lists every
 * TimeDisplayFormat constant by displayName and posts the tapped constant's id under
 * FRAGMENT_RESULT_KEY for the parent fragment manager. newInstance places the current id in the
 * arguments.
 */
package com.renvinia.android.preferences

import android.os.Bundle
import com.renvinia.android.enums.TimeDisplayFormat

class TimeDisplayFormatDialogFragment : EnumSingleChoiceDialogFragment<TimeDisplayFormat>() {

    override val title: String = "Display format for time fields:"
    override val entries: Array<TimeDisplayFormat> = TimeDisplayFormat.entries.toTypedArray()
    override val fragmentResultKey: String = FRAGMENT_RESULT_KEY

    override fun getId(enumValue: TimeDisplayFormat): Int {
        return enumValue.id
    }

    override fun getDisplayValue(enumValue: TimeDisplayFormat): String {
        return enumValue.displayName
    }

    companion object {
        fun newInstance(selectedId: Int): TimeDisplayFormatDialogFragment {
            val args = Bundle().apply {
                putInt(ARG_SELECTED_ID, selectedId)
            }
            return TimeDisplayFormatDialogFragment().apply {
                arguments = args
            }
        }

        /**
         * Listeners must use this exact string as the request key on the parent fragment manager.
         */
        const val FRAGMENT_RESULT_KEY = "TimeDisplayFormatDialogFragment"
    }
}
