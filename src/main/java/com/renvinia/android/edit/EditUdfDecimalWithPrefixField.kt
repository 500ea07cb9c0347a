package com.renvinia.android.edit

import android.content.Context
import android.util.AttributeSet
import com.renvinia.R
import java.math.BigDecimal

/**
 * Half-width user-defined decimal field with a title and a fixed prefix (a currency symbol or a unit) before the entered value.
 */
class EditUdfDecimalWithPrefixField @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : EditUdfNumberWithUnitField<BigDecimal, EditUdfNumberWithUnitField.PrefixBinding>(
    context, attributeSet, UdfNumberType.DECIMAL, R.layout.edit_udf_with_prefix, { EditUdfNumberWithUnitField.PrefixBinding(it) }
) {
    var prefixString: String by this::unitString
}
