/*
 * Settings row that shows a SegmentedControl as its widget and copies the option labels and the
 * selected index into it. Setting either property stores the value and pushes it to the control if
 * one is bound. Before the first bind the values are only stored, and onBindViewHolder applies
 * them when it finds the control. Taps go to listener with the tapped index, and selectedIndex is
 * not changed by a tap.
 */
package com.renvinia.android.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.renvinia.R
import com.renvinia.android.view.SegmentedControl

class SegmentedControlPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {
    /**
     * Stays null until a bind finds the control, so both update helpers do nothing before then.
     */
    private var segmentedControl: SegmentedControl? = null

    var selectedIndex: Int = 0
        set(value) {
            field = value
            updateSelectedIndex()
        }

    var optionStrings: List<String> = emptyList()
        set(value) {
            field = value
            updateOptionStrings()
        }

    /**
     * The default does nothing, so taps made before a listener is assigned are dropped.
     */
    var listener: (SegmentedControlPreference, Int) -> Unit = { _, _ -> }

    init {
        widgetLayoutResource = R.layout.preference_segmentedcontrol
    }

    private fun updateOptionStrings() {
        segmentedControl?.apply {
            setOptionStrings(optionStrings)
        }
    }

    private fun updateSelectedIndex() {
        segmentedControl?.apply {
            setSelectedIndex(selectedIndex)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Keep the previously bound control if this view has none
        val control: SegmentedControl? = holder.itemView?.findViewById(R.id.segmentedControl)

        control?.let {
            segmentedControl = it
            val primaryColor = context.resources.getColor(R.color.colorAccent)
            val textColor = context.resources.getColor(R.color.white)
            val transparentColor = context.resources.getColor(R.color.transparent)

            it.setTintColors(primaryColor, transparentColor, textColor, primaryColor, primaryColor)
            it.setStrokeWidthDp(2f)
            // Labels are applied before the index, so the stored index is set against the current
            // option list.
            updateOptionStrings()
            updateSelectedIndex()

            // The lambda reads listener when a tap happens, so assigning a new listener later
            // takes effect without rebinding.
            it.setOnSegmentSelectedListener { segmentIndex ->
                listener(this, segmentIndex)
            }
        }
    }
}
