/*
 * Feeds every AudioBookDisplay value to the inherited single-choice dialog, labelled by
 * displayName and identified by id, and newInstance stores the preselected id in the fragment
 * arguments.
 */
package com.renvinia.android.preferences

import android.os.Bundle
import com.renvinia.android.enums.AudioBookDisplay

class AudioBookDisplayDialogFragment : EnumSingleChoiceDialogFragment<AudioBookDisplay>() {

    override val fragmentResultKey: String
        get() = FRAGMENT_RESULT_KEY
    override val title: String
        get() = "Show audiobook length as:"
    /**
     * Options keep the enum's declaration order.
     */
    override val entries: Array<AudioBookDisplay> = AudioBookDisplay.entries.toTypedArray()

    override fun getDisplayValue(item: AudioBookDisplay): String {
        return item.displayName
    }

    override fun getId(item: AudioBookDisplay): Int {
        return item.id
    }

    companion object {
        /**
         * Callers listening for this dialog's result must use this same key.
         */
        const val FRAGMENT_RESULT_KEY = "AudioBookDisplayDialogFragment"

        fun newInstance(selectedId: Int): AudioBookDisplayDialogFragment {
            val frag = AudioBookDisplayDialogFragment()
            val args = Bundle()
            // The selection is stored as an id, not an enum value.
            args.putInt("ARG_SELECTED_ID", selectedId)
            frag.arguments = args
            return frag
        }
    }
}
