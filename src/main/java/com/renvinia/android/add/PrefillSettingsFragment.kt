/*
 * Binds one switch to the alwaysShowPreFill preference. The switch starts at the stored value, and
 * every toggle writes straight back, with no save or cancel step.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.fragment.PopUpDialogFragment

/**
 * Pop-up from the gear button beside the add button: chooses whether the pre-fill screen is shown
 * before adding.
 */
class PrefillSettingsFragment : PopUpDialogFragment() {
    private val prefs = CLZApplication.instance.prefs

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.prefill_settings_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion fails at once if the layout lacks the switch.
        val alwaysShowSwitch = view.findViewById<SwitchCompat>(R.id.alwaysShowPreFillSwitch)!!
        // The checked state is set before the listener is attached, so the initial value is not
        // written back as a change.
        alwaysShowSwitch.isChecked = prefs.alwaysShowPreFill
        alwaysShowSwitch.setOnCheckedChangeListener { _, isChecked ->
            prefs.alwaysShowPreFill = isChecked
        }
    }
}
