/*
 * Marks an EditBigDecimalField as carrying a pre-fill value. A zero value shows the default border
 * and primary text color, and any nonzero value shows the highlight border and highlight color.
 * The look is set once at construction and updated on every value change through the field's
 * listener.
 */
package com.renvinia.android.add

import android.view.View
import androidx.core.content.ContextCompat
import com.renvinia.R
import com.renvinia.android.edit.EditBigDecimalField
import com.renvinia.android.edit.OnValueChangedListener
import com.renvinia.android.edit.UdfEditField

class PrefillDecimalField (val editBigDecimalField: EditBigDecimalField) : PrefillField()
{
    init {
        // Each edit re-evaluates the highlight, so editing the value back to zero restores the
        // default look.
        editBigDecimalField.onValueChangedListener = OnValueChangedListener {
            updateHighlight()
        }

        // This initial call covers a value that was already in the field before the wrapper
        // existed, since no change event fires for it.
        updateHighlight()
    }

    override fun getUdfEditField(): UdfEditField? {
        return this.editBigDecimalField
    }

    override fun getView(): View? {
         return this.editBigDecimalField
    }

    private fun updateHighlight()
    {
        // signum ignores scale, so 0.00 counts as zero and gets the default look.
        if (this.editBigDecimalField.decimalValue.signum() == 0) {
            this.editBigDecimalField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.editBigDecimalField.context, R.color.material_border_color_default)!!)
            this.editBigDecimalField.textInputEditText.setTextColor(getTextColorPrimary())
        }
        else {
            this.editBigDecimalField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.editBigDecimalField.context, R.color.material_border_color_prefill_highlight)!!)
            this.editBigDecimalField.textInputEditText.setTextColor(getHighlightColor())
        }
    }
}
