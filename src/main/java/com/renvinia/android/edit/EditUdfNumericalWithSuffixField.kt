package com.renvinia.android.edit

import android.content.Context
import android.util.AttributeSet
import com.renvinia.R

/**
 * Half-width user-defined whole-number field with a title and a fixed suffix (a currency symbol or a unit) after the entered value.
 */
class EditUdfNumericalWithSuffixField @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : EditUdfNumberWithUnitField<Int, EditUdfNumberWithUnitField.SuffixBinding>(
    context, attributeSet, UdfNumberType.WHOLE, R.layout.edit_udf_with_suffix, { EditUdfNumberWithUnitField.SuffixBinding(it) }
) {
    var suffixString: String by this::unitString
}
