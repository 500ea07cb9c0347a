package com.renvinia.android.edit

import android.content.Context
import android.util.AttributeSet
import com.renvinia.R

/**
 * Half-width user-defined whole-number field with a title and a fixed prefix (a currency symbol or a unit) before the entered value.
 */
class EditUdfNumericalWithPrefixField @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : EditUdfNumberWithUnitField<Int, EditUdfNumberWithUnitField.PrefixBinding>(
    context, attributeSet, UdfNumberType.WHOLE, R.layout.edit_udf_with_prefix, { EditUdfNumberWithUnitField.PrefixBinding(it) }
) {
    var prefixString: String by this::unitString
}
