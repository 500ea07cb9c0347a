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
 * Half-width user-defined number field with a title and a fixed unit (a currency symbol or a unit)
 * beside the entered value. The value type T is typed, read and shown as its [UdfNumberType] says;
 * the layout puts the unit before the value (prefix) or after it (suffix), bound as B.
 */
abstract class EditUdfNumberWithUnitField<T : Any, B : EditUdfNumberWithUnitField.Binding>(
    context: Context,
    attributeSet: AttributeSet?,
    private val numberType: UdfNumberType<T>,
    layoutResId: Int,
    newBinding: (View) -> B,
) : FrameLayout(context, attributeSet), Clearable, Validatable, UdfEditField {

    /** The views of both layouts; the unit's view is the prefix's or the suffix's. */
    open class Binding(val root: View, unitViewId: Int) {
        @JvmField val titleTextView: TextView = root.findViewById(R.id.titleTextView)!!
        @JvmField val editText: EditText = root.findViewById(R.id.editText)!!
        @JvmField val dividerView: View = root.findViewById(R.id.dividerView)!!
        @JvmField val unitTextView: TextView = root.findViewById(unitViewId)!!
    }

    class PrefixBinding(root: View) : Binding(root, R.id.prefixTextView) {
        @JvmField val prefixTextView: TextView = unitTextView
    }

    class SuffixBinding(root: View) : Binding(root, R.id.suffixTextView) {
        @JvmField val suffixTextView: TextView = unitTextView
    }

    private var onValueChangedListener: OnValueChangedListener<EditUdfNumberWithUnitField<T, B>>? = null

    val binding: B

    init {
        LayoutInflater.from(context).inflate(layoutResId, this)
        binding = newBinding(this)
        setBackgroundResource(R.drawable.edit_border)
        binding.editText.inputType = numberType.inputType
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                onValueChangedListener?.onValueChanged(this@EditUdfNumberWithUnitField)
            }
        })
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener<EditUdfNumberWithUnitField<T, B>>?) {
        onValueChangedListener = listener
    }

    var title: String
        get() = binding.titleTextView.text.toString()
        set(value) {
            binding.titleTextView.text = value
        }

    /** The prefix or the suffix; the subclasses name it so. */
    var unitString: String
        get() = binding.unitTextView.text.toString()
        set(value) {
            binding.unitTextView.text = value
        }

    /**
     * Empty or unparsable text reads as zero, and zero is shown as empty text.
     */
    var value: T
        get() = numberType.parse(binding.editText.text.toString().trim()) ?: numberType.zero
        set(value) {
            binding.editText.setText(if (numberType.isZero(value)) "" else numberType.show(value))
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

    @Suppress("UNCHECKED_CAST")
    override fun setUdfValue(udfValue: UdfValue<*>) {
        value = udfValue.value as T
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

/**
 * How a value type of [EditUdfNumberWithUnitField] is typed, read and shown: whole numbers (Int)
 * or decimals (BigDecimal).
 */
class UdfNumberType<T : Any>(
    val inputType: Int,
    val zero: T,
    val parse: (String) -> T?,
    val isZero: (T) -> Boolean,
    val show: (T) -> String,
) {
    companion object {
        @JvmField
        val WHOLE = UdfNumberType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED,
            0, String::toIntOrNull, { it == 0 }, { it.toString() })

        @JvmField
        val DECIMAL = UdfNumberType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED,
            BigDecimal.ZERO, String::toBigDecimalOrNull, { it.signum() == 0 }, { it.toPlainString() })
    }
}
