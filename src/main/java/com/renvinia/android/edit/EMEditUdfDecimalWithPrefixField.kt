/*
 * Wraps a decimal input with a prefix in a FrameLayout for an edit-multiple form. While the value
 * equals zero, the layout gets a themed background; any other value gets a transparent one. The
 * value can be read as a BigDecimal or as a plain string, and validation is passed to the inner
 * field. Subclasses supply the remaining EditMultipleField behaviour for T.
 */
package com.renvinia.android.edit

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import com.renvinia.CLZUtils
import com.renvinia.R
import java.math.BigDecimal

abstract class EMEditUdfDecimalWithPrefixField<T>(context: Context, title: String, prefix: String) : EditMultipleField<T>(title) {

    private val editField: EditUdfDecimalWithPrefixField
    private val layout: FrameLayout

    init {
        layout = FrameLayout(context)

        editField = EditUdfDecimalWithPrefixField(context)
        editField.prefixString = prefix
        // Keeps the shading in step with each edit.
        editField.setOnValueChangedListener { updateBackground() }
        editField.title = title

        // Sets the shading for the starting value before any edit happens.
        updateBackground()

        // Fixed 56dp row height with 2dp top and bottom margins, converted to pixels.
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(56))
        layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
        layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
        layout.addView(editField, layoutParams)
    }

    private fun updateBackground() {
        // The == here uses BigDecimal.equals, which also compares scale. A value of 0.00 is not
        // equal to ZERO, so it gets the transparent background.
        if (editField.value == BigDecimal.ZERO) {
            val typedValue = TypedValue()
            // With resolveRefs true, typedValue.data holds the resolved colour value that
            // setBackgroundColor uses.
            editField.getContext().theme.resolveAttribute(R.attr.themedEditMultipleBackground, typedValue, true)
            layout.setBackgroundColor(typedValue.data)
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Returns the same layout for every call, whatever context is passed in.
     */
    override fun getViewFor(context: Context): View {
        return layout
    }

    val stringValue: String
        get() {
            val decimalValue = editField.value
            // toPlainString never uses exponent form: a value of 1E+3 yields "1000", not "1E+3".
            return decimalValue.toPlainString()
        }

    val decimalValue: BigDecimal
        get() = editField.value

    val value: BigDecimal
        get() = editField.value

    override fun hasContent(): Boolean {
        // Uses the same equality test as updateBackground, so a shaded field reports no content.
        return editField.value != BigDecimal.ZERO
    }

    override fun validateValue() {
        editField.validateValue()
    }
}
