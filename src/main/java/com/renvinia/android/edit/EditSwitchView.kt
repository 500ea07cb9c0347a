/*
 * Puts a SwitchCompat in the edit border, with its checked state as the field's value. Through
 * UdfEditField it also serves as a half-width custom field with a fixed height, reporting a
 * Boolean UdfValue, and clearing switches it off. Check changes, whether from a tap or from
 * setting value, go to the one OnCheckedChangeListener.
 */
package com.renvinia.android.edit

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import com.renvinia.CLZUtils
import com.renvinia.R

/**
 * A yes/no field: a switch with the title as its label.
 */
class EditSwitchView(context: Context, title: String) : FrameLayout(context), Clearable, Validatable, UdfEditField {

	fun interface OnCheckedChangeListener {
		fun onCheckedChanged(view: EditSwitchView, value: Boolean)
	}

	val switch: SwitchCompat = SwitchCompat(context)

	private var onCheckedChangeListener: OnCheckedChangeListener? = null

	init {
		setBackgroundResource(R.drawable.edit_border)
		switch.text = title
		val padding = CLZUtils.convertDpToPixel(8)
		switch.setPadding(padding, 0, padding, 0)
		addView(switch, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
		switch.setOnCheckedChangeListener { _, isChecked -> onCheckedChangeListener?.onCheckedChanged(this, isChecked) }
	}

	fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
		onCheckedChangeListener = listener
	}

	var value: Boolean
		get() = switch.isChecked
		set(value) {
			switch.isChecked = value
		}

	override fun clearValue() {
		value = false
	}

	override fun validateValue() {}

	override fun getView(): View = this

	override fun getUdfValue(): UdfValue<*> = UdfValue(value)

	override fun setUdfValue(udfValue: UdfValue<*>) {
		// The cast throws if the UdfValue holds anything other than a Boolean, null included.
		value = udfValue.value as Boolean
	}

	override fun udfIsFullWidth(): Boolean = false

	override fun getLayoutParamHeightPx(): Int = CLZUtils.convertDpToPixel(56)

	/**
	 * EditUdfFragment adds these 5 dp to the top margin it gives each field.
	 */
	override fun getTopOffsetDp(): Int = 5

	override fun udfValidate() {
		validateValue()
	}

	override fun udfClear() {
		clearValue()
	}
}
