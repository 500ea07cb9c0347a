/*
 * A framed title label over a spinner that serves as one user-defined field, so it can be set,
 * read, cleared and validated through the shared edit-field interfaces. setOptions has to run
 * before value is set, because the adapter puts an empty string in front of the options: spinner
 * position p stands for options[p - 1]. Each selection the spinner reports recolours the shown
 * item and then notifies the listener.
 */
package com.renvinia.android.edit

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.database.SimpleLookupItem

/**
 * A titled drop-down of fixed options. The first entry is empty and stands for no value.
 */
class EditFixedListField(context: Context) : FrameLayout(context), Clearable, Validatable, UdfEditField {

	private val titleTextView = TextView(context)
	private val spinner = Spinner(context)
	private var options: List<SimpleLookupItem> = emptyList()
	private var onValueChangedListener: OnValueChangedListener<EditFixedListField>? = null
	/**
	 * A value of 0 means the title's colours are used. Any other value is used as a colour int.
	 */
	private var selectedTextColor = 0

	init {
		setBackgroundResource(R.drawable.edit_border)
		val linearLayout = LinearLayout(context)
		linearLayout.orientation = LinearLayout.VERTICAL
		linearLayout.addView(titleTextView)
		linearLayout.addView(spinner)
		addView(linearLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
		spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// The colour is applied to whichever view now shows the selection, and only then
				// is the listener told.
				applySelectedTextColor()
				onValueChangedListener?.onValueChanged(this@EditFixedListField)
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {}
		}
	}

	fun setOnValueChangedListener(listener: OnValueChangedListener<EditFixedListField>?) {
		onValueChangedListener = listener
	}

	var title: String
		get() = titleTextView.text.toString()
		set(value) {
			titleTextView.text = value
		}

	/** Colours the text of the shown selection; 0 gives it the title's colour. */
	fun setSelectedTextColor(color: Int) {
		selectedTextColor = color
		applySelectedTextColor()
	}

	private fun applySelectedTextColor() {
		// Before an adapter is set, or before layout, there is no selected view, so nothing is
		// coloured here and the later selection callback applies the colour.
		val shown = spinner.selectedView as? TextView ?: return
		if (selectedTextColor == 0) shown.setTextColor(titleTextView.textColors) else shown.setTextColor(selectedTextColor)
	}

	fun setOptions(newOptions: List<SimpleLookupItem>) {
		options = newOptions
		// Example: options [A, B] give the entries ["", "A", "B"]. Setting a new adapter replaces
		// the spinner's previous entries.
		spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, listOf("") + newOptions.map { it.displayName })
	}

	/**
	 * The picked option, or null for the empty entry. A value not among the options selects the
	 * empty entry.
	 */
	var value: SimpleLookupItem?
		get() = options.getOrNull(spinner.selectedItemPosition - 1)
		set(value) {
			// Options are matched by displayName. Example: with options [A, B], value B gives
			// index 1, so position 2 is selected. Null or an unknown value gives -1 + 1 = 0, the
			// empty entry, which the getter reads back as getOrNull(-1) = null.
			spinner.setSelection(options.indexOfFirst { it.displayName == value?.displayName } + 1)
		}

	override fun clearValue() {
		value = null
	}

	/**
	 * Any option, and no value, is accepted, so there is nothing to check.
	 */
	override fun validateValue() {}

	override fun getView(): View = this

	override fun getUdfValue(): UdfValue<*> = UdfValue(value)

	override fun setUdfValue(udfValue: UdfValue<*>) {
		// A UdfValue holding anything other than a SimpleLookupItem or null makes this cast throw
		// ClassCastException.
		value = udfValue.value as SimpleLookupItem?
	}

	override fun udfIsFullWidth(): Boolean = false

	/**
	 * 56 dp is converted to pixels for the display's density.
	 */
	override fun getLayoutParamHeightPx(): Int = CLZUtils.convertDpToPixel(56)

	override fun getTopOffsetDp(): Int = 5

	override fun udfValidate() {
		validateValue()
	}

	override fun udfClear() {
		clearValue()
	}
}
