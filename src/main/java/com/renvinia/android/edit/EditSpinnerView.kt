/*
 * Shows a Spinner under a title inside the edit border. The selection lives only in the spinner;
 * each onItemSelected is passed on to the one value listener, while onNothingSelected is ignored.
 */
package com.renvinia.android.edit

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView

/**
 * A titled drop-down list; index is the selected position in the adapter.
 */
class EditSpinnerView(context: Context, title: String, adapter: SpinnerAdapter) : LinearLayout(context) {

	private var onValueChangedListener: OnValueChangedListener<EditSpinnerView>? = null
	private val spinner = Spinner(context)

	init {
		orientation = VERTICAL
		setBackgroundResource(com.renvinia.R.drawable.edit_border)
		val titleTextView = TextView(context)
		titleTextView.text = title
		addView(titleTextView)
		spinner.adapter = adapter
		// Spinner reports a selection after its first layout even without a tap, so the listener
		// can fire once for the initial item.
		spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				onValueChangedListener?.onValueChanged(this@EditSpinnerView)
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}
		}
		addView(spinner)
	}

	/**
	 * Reads -1 (AdapterView.INVALID_POSITION) while nothing is selected, for example with an empty
	 * adapter.
	 */
	var index: Int
		get() = spinner.selectedItemPosition
		set(value) {
			spinner.setSelection(value)
		}

	fun setOnValueChangedListener(listener: OnValueChangedListener<EditSpinnerView>?) {
		onValueChangedListener = listener
	}
}
