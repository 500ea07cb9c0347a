/*
 * A bordered frame that inflates the name list layout and lets callers set its title through the
 * binding. As a form field it reports a fixed UdfValue(0), ignores values given to setUdfValue,
 * and its clear and validate methods do nothing.
 */
package com.renvinia.android.edit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.renvinia.R
import com.renvinia.databinding.EditNameListFieldBinding

class EditNameListField : FrameLayout, Clearable, Validatable, UdfEditField {
	val binding: EditNameListFieldBinding

	/**
	 * JvmOverloads gives both a (Context) and a (Context, AttributeSet) constructor, the second
	 * being the one layout inflation calls.
	 */
	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
		binding = EditNameListFieldBinding.inflate(LayoutInflater.from(context), this)
		setBackgroundResource(R.drawable.edit_border)
	}

	fun setTitle(title: String) {
		binding.titleTextView.text = title
	}

	override fun validateValue() {}
	override fun clearValue() {}

	override fun getLayoutParamHeightPx(): Int {
		return LayoutParams.WRAP_CONTENT
	}

	override fun getTopOffsetDp(): Int {
		return 5
	}

	override fun getView(): View {
		return this
	}

	override fun getUdfValue(): UdfValue<*> {
		return UdfValue(0)
	}

	override fun setUdfValue(value: UdfValue<*>) {}

	override fun udfIsFullWidth(): Boolean {
		return true
	}

	override fun udfClear() {
		clearValue()
	}

	override fun udfValidate() {
		validateValue()
	}
}
