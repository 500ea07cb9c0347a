package com.renvinia.android.edit

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.R
import java.math.BigDecimal

/**
 * Half-width user-defined decimal field with a title and a fixed prefix (a currency symbol or a unit) beside the entered value.
 */
class EditUdfDecimalWithPrefixField @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), Clearable, Validatable, UdfEditField {

    class Binding(val root: View) {
        val titleTextView: TextView = root.findViewById(R.id.titleTextView)!!
        val editText: EditText = root.findViewById(R.id.editText)!!
        val prefixTextView: TextView = root.findViewById(R.id.prefixTextView)!!
        val dividerView: View = root.findViewById(R.id.dividerView)!!
    }

    private var onValueChangedListener: OnValueChangedListener<EditUdfDecimalWithPrefixField>? = null

    val binding: Binding

    init {
        LayoutInflater.from(context).inflate(R.layout.edit_udf_with_prefix, this)
        binding = Binding(this)
        setBackgroundResource(R.drawable.edit_border)
        binding.editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                onValueChangedListener?.onValueChanged(this@EditUdfDecimalWithPrefixField)
            }
        })
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener<EditUdfDecimalWithPrefixField>?) {
        onValueChangedListener = listener
    }

    var title: String
        get() = binding.titleTextView.text.toString()
        set(value) {
            binding.titleTextView.text = value
        }

    var prefixString: String
        get() = binding.prefixTextView.text.toString()
        set(value) {
            binding.prefixTextView.text = value
        }

    /**
     * Empty or unparsable text reads as BigDecimal.ZERO, and zero is shown as empty text.
     */
    var value: BigDecimal
        get() = binding.editText.text.toString().trim().toBigDecimalOrNull() ?: BigDecimal.ZERO
        set(value) {
            binding.editText.setText(if (value.signum() == 0) "" else value.toPlainString())
        }

    override fun clearValue() {
        binding.editText.setText("")
    }

    override fun validateValue() {
        // Rewrites the text in the parsed form, so unparsable input becomes empty.
        value = value
    }

    override fun getView(): View {
        return this
    }

    override fun getUdfValue(): UdfValue<*> {
        return UdfValue(value)
    }

    override fun setUdfValue(udfValue: UdfValue<*>) {
        value = udfValue.value as BigDecimal
    }

    override fun udfIsFullWidth(): Boolean {
        return false
    }

    override fun getLayoutParamHeightPx(): Int {
        return CLZUtils.convertDpToPixel(56)
    }

    override fun getTopOffsetDp(): Int {
        return 5
    }

    override fun udfValidate() {
        validateValue()
    }

    override fun udfClear() {
        clearValue()
    }
}
