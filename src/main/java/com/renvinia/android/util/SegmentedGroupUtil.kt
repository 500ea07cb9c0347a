package com.renvinia.android.util

import android.widget.RadioButton
import android.widget.RadioGroup
import info.hoang8f.android.segmented.SegmentedGroup

/** Appends a segment with the given text; segments keep the order they are added in. */
fun SegmentedGroup.addButtonWithText(text: String): RadioButton {
    val button = RadioButton(context).apply {
        id = android.view.View.generateViewId()
        this.text = text
    }
    addView(button, RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT))
    return button
}

/** Index of the checked segment, or -1 when none is checked. */
fun SegmentedGroup.getSelectedIndex(): Int {
    val checkedId = checkedRadioButtonId
    if (checkedId == -1) return -1
    return indexOfChild(findViewById(checkedId))
}

/** Checks the segment at index; an index outside the segments clears the selection. */
fun SegmentedGroup.setSelectedIndex(index: Int) {
    val child = getChildAt(index)
    if (child == null) clearCheck() else check(child.id)
}
