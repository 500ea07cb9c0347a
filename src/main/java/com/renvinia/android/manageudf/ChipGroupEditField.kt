/*
 * Shows a titled group of checkable chips, one per option string, and reports the checked option
 * as a string value. setOptions builds the chips in list order, and the value getter maps the
 * checked chip back to its option by its child position, so the chip order must match the options
 * list. Every checked change is passed on to the one registered listener. Saved state holds the
 * options and the checked value, and restoring rebuilds the chips before checking the saved value
 * again. The Udf methods hand off to the clear, value and validate methods.
 */
package com.renvinia.android.manageudf

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.renvinia.R
import com.renvinia.android.edit.Clearable
import com.renvinia.android.edit.OnValueChangedListener
import com.renvinia.android.edit.UdfEditField
import com.renvinia.android.edit.UdfValue
import com.renvinia.android.edit.Validatable
import com.renvinia.databinding.ChipGroupEditFieldBinding
import com.google.android.material.chip.Chip

class ChipGroupEditField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), Clearable, Validatable, UdfEditField {

    /**
     * The two-argument inflate adds the layout's views straight into this field as their parent.
     */
    val binding = ChipGroupEditFieldBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.drawable.edit_border)
        // The inner group shares this field's id, so it and its chips keep no state of their own;
        // this field saves and restores the checked option.
        binding.chipGroup.isSaveFromParentEnabled = false
        // Fires on every checked change, including ones made by setValue, clearValue and state
        // restore, not only on user taps.
        binding.chipGroup.setOnCheckedChangeListener { _, _ ->
            onValueChangedListener?.onValueChanged(this@ChipGroupEditField)
        }
    }

    override fun clearValue() {
        binding.chipGroup.clearCheck()
    }

    override fun getLayoutParamHeightPx(): Int =
        ViewGroup.LayoutParams.WRAP_CONTENT

    val value: String?
        get() {
            // NO_ID means no chip is checked, so the value is null.
            val checkedChipId = binding.chipGroup.checkedChipId
            if (checkedChipId == View.NO_ID) return null

            val chip = binding.chipGroup.findViewById<Chip>(checkedChipId)
            // The option is found by the chip's position in the group, which matches its index in
            // options because setOptions adds chips in list order; e.g. options [Number, Decimal]
            // with the second chip checked gives index 1 and returns Decimal.
            val index = binding.chipGroup.indexOfChild(chip)
            return if (index in options.indices) {
                options[index]
            } else {
                null
            }
        }

    override fun getView(): View =
        this

    /**
     * Only one listener is held: setting another replaces it, and null stops notifications.
     */
    private var onValueChangedListener: OnValueChangedListener<ChipGroupEditField>? = null

    fun setOnValueChangedListener(listener: OnValueChangedListener<ChipGroupEditField>?) {
        onValueChangedListener = listener
    }

    /**
     * Options are rebuilt before the base state is restored, so the chips exist again first. The
     * rebuilt chips have new ids, so the checked option is restored by its value. Any state that
     * is not a Bundle is passed straight through.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            val options = state.getStringArrayList(INSTANCE_OPTIONS)
            if (options != null) {
                setOptions(options)
            }
            // A null or unknown saved value leaves no chip checked.
            setValue(state.getString(INSTANCE_VALUE))
            super.onRestoreInstanceState(state.getParcelable(INSTANCE_SUPER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            putParcelable(INSTANCE_SUPER_STATE, super.onSaveInstanceState())
            // Copied into an ArrayList because the Bundle stores string lists as ArrayList.
            putStringArrayList(INSTANCE_OPTIONS, options.toCollection(ArrayList()))
            putString(INSTANCE_VALUE, value)
        }
    }

    /**
     * Must stay in step with the chip children, since value and setValue both index into it.
     */
    private var options = emptyList<String>()

    fun setOptions(options: List<String>) {
        this.options = options
        // Old chips are removed first, so calling this again replaces the options instead of
        // adding to them, and any check is lost.
        binding.chipGroup.removeAllViews()
        for (option in options) {
            val chip = Chip(context)
            chip.setOnClickListener { }
            chip.setText(option)
            chip.isCheckable = true
            // The group tracks checked chips by id; ids are new on every call, which is why state
            // is restored by value and not by id.
            chip.id = View.generateViewId()
            chip.chipBackgroundColor = ContextCompat.getColorStateList(context, R.color.chip_background_selector)
            chip.setTextColor(ContextCompat.getColorStateList(context, R.color.chip_text_selector))
            chip.checkedIcon = context.getDrawable(R.drawable.ic_check_circle_24px)
            chip.checkedIconTint = ContextCompat.getColorStateList(context, R.color.chip_checked_icon_tint_selector)
            chip.isCheckedIconVisible = true
            binding.chipGroup.addView(chip)
        }
    }

    fun setTitle(title: String) {
        binding.fieldTitleTextView.text = title
    }

    override fun setUdfValue(udfValue: UdfValue<*>) {
        // A value that is not a String becomes null and so clears the selection.
        setValue(udfValue.value as? String)
    }

    fun setValue(value: String?) {
        // Takes the first equal option, so duplicate option strings always resolve to the first
        // matching chip.
        val index = options.indexOfFirst { it == value }
        binding.apply {
            if (index != -1) {
                (chipGroup.getChildAt(index) as? Chip)?.isChecked = true
            } else {
                // A null or unmatched value leaves no chip checked.
                chipGroup.clearCheck()
            }
        }
    }

    override fun udfClear() {
        clearValue()
    }

    override fun udfIsFullWidth(): Boolean {
        return true
    }

    override fun udfValidate() {
        validateValue()
    }

    override fun getUdfValue(): UdfValue<*> =
        UdfValue(value)

    override fun getTopOffsetDp(): Int =
        5

    override fun validateValue() {}

    companion object {
        private const val INSTANCE_OPTIONS = "INSTANCE_OPTIONS"
        private const val INSTANCE_VALUE = "INSTANCE_VALUE"
        private const val INSTANCE_SUPER_STATE = "INSTANCE_SUPER_STATE"
    }
}
