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

/**
 * Half-width user-defined whole-number field with a title and a fixed suffix (a currency symbol or a unit) beside the entered value.
 */
class EditUdfNumericalWithSuffixField @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), Clearable, Validatable, UdfEditField {

    class Binding(val root: View) {
        @JvmField val titleTextView: TextView = root.findViewById(R.id.titleTextView)!!
        @JvmField val editText: EditText = root.findViewById(R.id.editText)!!
        @JvmField val suffixTextView: TextView = root.findViewById(R.id.suffixTextView)!!
        @JvmField val dividerView: View = root.findViewById(R.id.dividerView)!!
    }

    private var onValueChangedListener: OnValueChangedListener<EditUdfNumericalWithSuffixField>? = null

    val binding: Binding

    init {
        LayoutInflater.from(context).inflate(R.layout.edit_udf_with_suffix, this)
        binding = Binding(this)
        setBackgroundResource(R.drawable.edit_border)
        binding.editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                onValueChangedListener?.onValueChanged(this@EditUdfNumericalWithSuffixField)
            }
        })
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener<EditUdfNumericalWithSuffixField>?) {
        onValueChangedListener = listener
    }

    var title: String
        get() = binding.titleTextView.text.toString()
        set(value) {
            binding.titleTextView.text = value
        }

    var suffixString: String
        get() = binding.suffixTextView.text.toString()
        set(value) {
            binding.suffixTextView.text = value
        }

    /**
     * Empty or unparsable text reads as 0, and 0 is shown as empty text.
     */
    var value: Int
        get() = binding.editText.text.toString().trim().toIntOrNull() ?: 0
        set(value) {
            binding.editText.setText(if (value == 0) "" else value.toString())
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
        value = udfValue.value as Int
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
