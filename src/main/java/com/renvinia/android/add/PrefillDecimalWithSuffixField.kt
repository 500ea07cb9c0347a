/*
 * Highlights a decimal field with a suffix when its value is nonzero, using the same rules as the
 * prefix variant but on the suffix label. Zero gives the plain border drawable and the theme's
 * primary text color on the edit text, suffix label and divider tint. Any other value gives the
 * highlight drawable and prefillHighlightColor on those views. The style is refreshed at
 * construction and on every value change.
 */
package com.renvinia.android.add

import android.content.res.ColorStateList
import android.view.View
import com.renvinia.R
import com.renvinia.android.edit.EditUdfDecimalWithSuffixField
import com.renvinia.android.edit.UdfEditField
import com.renvinia.android.util.ThemeUtil

class PrefillDecimalWithSuffixField (val field: EditUdfDecimalWithSuffixField) : com.renvinia.android.add.PrefillField()
{
    init {
        field.setOnValueChangedListener {
            updateHighlight()
        }

        updateHighlight()
    }

    override fun getUdfEditField(): UdfEditField? {
        return this.field
    }

    override fun getView(): View? {
         return this.field
    }

    private fun updateHighlight()
    {
        // The theme is resolved once here and used only by the highlight branch, when fetching
        // prefillHighlightColor.
        val theme = this.field.context.theme

        // signum ignores scale, so 0.00 counts as unset here too.
        if (this.field.value.signum() == 0) {
            this.field.setBackgroundResource(R.drawable.edit_border)

            val color = ThemeUtil.getTextColorPrimary(field.context)

            this.field.binding.editText.setTextColor(color)
            this.field.binding.suffixTextView.setTextColor(color)
            // The divider takes the color as a background tint, so its color changes together with
            // the text on each switch.
            this.field.binding.dividerView.setBackgroundTintList(ColorStateList.valueOf(color))
        }
        else {
            this.field.setBackgroundResource(R.drawable.edit_border_prefill_highlight)

            val color = this.field.resources.getColor(R.color.prefillHighlightColor, theme)
            this.field.binding.editText.setTextColor(color)
            this.field.binding.suffixTextView.setTextColor(color)
            this.field.binding.dividerView.setBackgroundTintList(ColorStateList.valueOf(color))
        }
    }
}
