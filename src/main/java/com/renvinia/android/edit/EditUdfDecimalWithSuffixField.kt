package com.renvinia.android.edit

import android.content.Context
import android.util.AttributeSet
import com.renvinia.R
import java.math.BigDecimal

/**
 * Half-width user-defined decimal field with a title and a fixed suffix (a currency symbol or a unit) after the entered value.
 */
class EditUdfDecimalWithSuffixField @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : EditUdfNumberWithUnitField<BigDecimal, EditUdfNumberWithUnitField.SuffixBinding>(
    context, attributeSet, UdfNumberType.DECIMAL, R.layout.edit_udf_with_suffix, { EditUdfNumberWithUnitField.SuffixBinding(it) }
) {
    var suffixString: String by this::unitString
}
