/*
 * A framed form field for entering a length, with a title, a decimal number box and a unit label
 * inflated from a binding. The value is kept and read back in millimetres while the box shows it
 * in a display unit. setValue stores the unit before writing text, and valueMm converts back with
 * that same unit. Every text change notifies onValueChangedListener, including text written by
 * setValue or clearValue.
 */
package com.renvinia.android.edit

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.renvinia.R
import com.renvinia.android.enums.Dimensions
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.books.databinding.EditDimensionsBinding

import java.math.BigDecimal

class EditDimensionField @JvmOverloads constructor(
    context: Context,
    title: String,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), Clearable, Validatable, UdfEditField {

    var onValueChangedListener: OnValueChangedListener<EditDimensionField>? = null

    private val titleTextView: TextView
    val editText: EditText
    private val dimensionTextView: TextView

    /**
     * Unit the box is currently showing; stays millimetres until setValue picks another.
     */
    private var displayDimension = Dimensions.MM

    init {
        val binding = EditDimensionsBinding.inflate(LayoutInflater.from(context), this)
        setBackgroundResource(R.drawable.edit_border)
        titleTextView = binding.titleTextView
        editText = binding.editText
        dimensionTextView = binding.dimensionTextView

        titleTextView.text = title

        // Number keyboard with a decimal separator; without the signed flag it offers no minus
        // sign.
        val inputTypeFlags = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        editText.inputType = inputTypeFlags

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                onValueChangedListener?.onValueChanged(this@EditDimensionField)
            }
        })
    }

    /**
     * Setting empty text still fires afterTextChanged, so the listener learns of the clear.
     */
    override fun clearValue() {
        editText.setText("")
    }

    override fun validateValue() {}

    override fun getView(): View {
        return this
    }

    override fun getUdfValue(): UdfValue<*> {
        throw Error("not implemented")
    }

    override fun setUdfValue(value: UdfValue<*>) {
        throw Error("not implemented")
    }

    val valueMm: BigDecimal
        get() {
            // Parses the box text; a null result from the parser makes the getter return zero
            // instead of failing.
            val mm = PriceStringUtils.toDecimalReplaceCommasWithPeriods(editText.text.toString())
                ?: return BigDecimal.ZERO
            // Converts the typed number from the display unit into millimetres, the unit every
            // caller gets.
            return displayDimension.convertTo(mm, Dimensions.MM)
        }

    // Mm, the value is always in MM, displayDimensions is only used for editing
    fun setValue(mm: BigDecimal, displayDimensions: Dimensions) {
        displayDimension = displayDimensions

        // compareTo is used rather than equals, because BigDecimal.equals treats 0 and 0.00 as
        // different; a zero value leaves the box blank instead of showing a number.
        val value = Dimensions.MM.convertTo(mm, displayDimensions)
        val isZero = value.compareTo(BigDecimal.ZERO) == 0
        if (isZero) {
            editText.setText("")
        } else {
            val valueString = displayDimension.toDisplayString(value)
            editText.setText(valueString)
        }

        // The unit label follows the unit passed here, matching the unit the text was converted
        // into.
        dimensionTextView.text = displayDimensions.displayName
    }

    override fun udfIsFullWidth(): Boolean {
        return false
    }

    override fun getLayoutParamHeightPx(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getTopOffsetDp(): Int {
        return 5
    }

    /**
     * The Udf hooks only delegate to validateValue and clearValue.
     */
    override fun udfValidate() {
        validateValue()
    }

    override fun udfClear() {
        clearValue()
    }
}
