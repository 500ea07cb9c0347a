/*
 * A Material TextInputLayout that builds its own single-line TextInputEditText in every
 * constructor and reports each text change to one value listener. As a custom field it is
 * full-width with a wrapped height, and its UdfValue holds the text as a String.
 */
package com.renvinia.android.edit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Single-line outlined text field with a floating title.
 */
open class EditTextField : TextInputLayout, Clearable, Validatable, UdfEditField {

	var onValueChangedListener: OnValueChangedListener<EditTextField>? = null

	val textInputEditText: TextInputEditText

	/**
	 * The title goes into the layout's hint, which TextInputLayout shows as the floating label.
	 */
	constructor(context: Context, title: String) : super(context) {
		textInputEditText = addEditText()
		hint = title
	}

	constructor(context: Context, title: String, defStyleAttr: Int) : super(context, null, defStyleAttr) {
		textInputEditText = addEditText()
		hint = title
	}

	/**
	 * These constructors set no hint of their own; any title must come from the attributes or a
	 * later hint.
	 */
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		textInputEditText = addEditText()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		textInputEditText = addEditText()
	}

	private fun addEditText(): TextInputEditText {
		val editText = TextInputEditText(getContext())
		editText.setSingleLine()
		addView(editText, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
		editText.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			}

			override fun afterTextChanged(s: Editable?) {
				// afterTextChanged also fires for setText, so setting value or clearing the field
				// notifies the listener as well.
				onValueChangedListener?.onValueChanged(this@EditTextField)
			}
		})
		return editText
	}

	open var value: String?
		get() = textInputEditText.text?.toString()
		set(value) {
			textInputEditText.setText(value)
		}

	override fun clearValue() {
		// Clearing writes an empty string, not null, so value reads as empty text afterwards.
		value = ""
	}

	override fun validateValue() {
	}

	override fun udfIsFullWidth(): Boolean {
		return true
	}

	override fun getUdfValue(): UdfValue<*> {
		return UdfValue(value)
	}

	override fun setUdfValue(udfValue: UdfValue<*>) {
		// The cast accepts null and throws for a value that is not a String.
		value = udfValue.value as String?
	}

	override fun getView(): View = this

	override fun getLayoutParamHeightPx(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

	override fun getTopOffsetDp(): Int = 0

	override fun udfValidate() {
		validateValue()
	}

	override fun udfClear() {
		clearValue()
	}
}
