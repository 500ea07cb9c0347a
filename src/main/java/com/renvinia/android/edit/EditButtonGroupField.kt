/*
 * A custom-field editor drawn as a titled, bordered toggle-button group. setOptions builds one
 * outlined button per option and keeps the options, the buttons and their default text colours in
 * three index-aligned lists, and value reads and writes the checked button through those lists.
 * Every checked-state change in the group recolours the buttons and notifies the change listener,
 * whether it came from a tap, the value setter or clearValue. The UdfEditField methods map onto
 * value, clearValue and validateValue.
 */
package com.renvinia.android.edit

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.database.SimpleLookupItem

/**
 * A titled row of toggle buttons, one per option; at most one is checked, and none checked means
 * no value.
 */
class EditButtonGroupField(context: Context) : FrameLayout(context), Clearable, Validatable, UdfEditField {

	class Binding(@JvmField val titleTextView: TextView, @JvmField val toggleGroup: MaterialButtonToggleGroup)

	val binding = Binding(TextView(context), MaterialButtonToggleGroup(context))
	private var options: List<SimpleLookupItem> = emptyList()
	private val buttons = mutableListOf<MaterialButton>()
	/**
	 * Index i holds the text colours button i had when created, so updateButtonTextColors can
	 * restore them once it is unchecked.
	 */
	private val defaultTextColors = mutableListOf<ColorStateList>()
	private var selectedTextColor: Int? = null
	private var onValueChangedListener: OnValueChangedListener<EditButtonGroupField>? = null

	init {
		setBackgroundResource(R.drawable.edit_border)
		val linearLayout = LinearLayout(context)
		linearLayout.orientation = LinearLayout.VERTICAL
		linearLayout.addView(binding.titleTextView)
		// Single selection makes checking one button uncheck the others.
		binding.toggleGroup.isSingleSelection = true
		linearLayout.addView(binding.toggleGroup)
		addView(linearLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
		binding.toggleGroup.addOnButtonCheckedListener { _, _, _ ->
			updateButtonTextColors()
			onValueChangedListener?.onValueChanged(this)
		}
	}

	fun setOnValueChangedListener(listener: OnValueChangedListener<EditButtonGroupField>?) {
		onValueChangedListener = listener
	}

	var title: String
		get() = binding.titleTextView.text.toString()
		set(value) {
			binding.titleTextView.text = value
		}

	/**
	 * The old buttons are removed and the new ones get fresh ids, so no earlier choice carries
	 * over and value is null until a button is checked.
	 */
	fun setOptions(newOptions: List<SimpleLookupItem>) {
		options = newOptions
		binding.toggleGroup.removeAllViews()
		buttons.clear()
		defaultTextColors.clear()
		for (option in newOptions) {
			val button = MaterialButton(context, null, com.google.android.material.R.attr.materialButtonOutlinedStyle)
			button.id = View.generateViewId()
			button.text = option.displayName
			buttons.add(button)
			defaultTextColors.add(button.textColors)
			binding.toggleGroup.addView(button)
		}
		updateButtonTextColors()
	}

	/** The text colour of the checked button; the others keep their default colour. */
	fun setSelectedTextColor(color: Int) {
		selectedTextColor = color
		updateButtonTextColors()
	}

	private fun updateButtonTextColors() {
		// Until setSelectedTextColor has been called nothing is recoloured and the buttons keep
		// the style's colours.
		val color = selectedTextColor ?: return
		for ((index, button) in buttons.withIndex()) {
			if (button.isChecked) button.setTextColor(color) else button.setTextColor(defaultTextColors[index])
		}
	}

	/**
	 * The option of the checked button, or null when none is checked. A value not among the
	 * options unchecks all buttons.
	 */
	var value: SimpleLookupItem?
		get() = options.getOrNull(buttons.indexOfFirst { it.id == binding.toggleGroup.checkedButtonId })
		set(value) {
			// Matching is by displayName, so the first option with the same name is checked even
			// when it is a different object.
			val index = options.indexOfFirst { it.displayName == value?.displayName }
			if (index >= 0) binding.toggleGroup.check(buttons[index].id) else binding.toggleGroup.clearChecked()
		}

	override fun clearValue() {
		value = null
	}

	override fun validateValue() {}

	override fun getView(): View = this

	override fun getUdfValue(): UdfValue<*> = UdfValue(value)

	override fun setUdfValue(udfValue: UdfValue<*>) {
		// A non-null value that is not a SimpleLookupItem makes this cast throw
		// ClassCastException.
		value = udfValue.value as SimpleLookupItem?
	}

	override fun udfIsFullWidth(): Boolean = true

	/**
	 * 80 dp is converted to pixels for the current screen density.
	 */
	override fun getLayoutParamHeightPx(): Int = CLZUtils.convertDpToPixel(80)

	override fun getTopOffsetDp(): Int = 5

	override fun udfValidate() {
		validateValue()
	}

	override fun udfClear() {
		clearValue()
	}
}
