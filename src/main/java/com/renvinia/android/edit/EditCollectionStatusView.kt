/*
 * Drop-down editor for a collectible's collection status, built from a title and a spinner over
 * every CollectionStatus value. The spinner position is an index into statuses, so the value
 * getter and setter convert between positions and enum values, and each selection the spinner
 * reports is passed on to the change listener.
 */
package com.renvinia.android.edit

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.renvinia.android.enums.CollectionStatus

/**
 * A titled drop-down of the collection statuses; cleared, it shows IN_COLLECTION.
 */
class EditCollectionStatusView(context: Context, title: String) : LinearLayout(context), Clearable, Validatable {

	private var onValueChangedListener: OnValueChangedListener<EditCollectionStatusView>? = null
	/**
	 * Kept in enum order; the adapter labels are mapped from this list, so position i is
	 * statuses[i].
	 */
	private val statuses = CollectionStatus.values().toList()
	private val spinner = Spinner(context)

	init {
		orientation = VERTICAL
		setBackgroundResource(com.renvinia.R.drawable.edit_border)
		val titleTextView = TextView(context)
		titleTextView.text = title
		addView(titleTextView)
		spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, statuses.map { it.prettyName })
		spinner.setSelection(statuses.indexOf(CollectionStatus.IN_COLLECTION))
		spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				onValueChangedListener?.onValueChanged(this@EditCollectionStatusView)
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}
		}
		addView(spinner)
	}

	var value: CollectionStatus
		get() = statuses.getOrNull(spinner.selectedItemPosition) ?: CollectionStatus.IN_COLLECTION
		set(value) {
			spinner.setSelection(statuses.indexOf(value))
		}

	fun setOnValueChangedListener(listener: OnValueChangedListener<EditCollectionStatusView>?) {
		onValueChangedListener = listener
	}

	override fun clearValue() {
		value = CollectionStatus.IN_COLLECTION
	}

	/** Every status is valid. */
	override fun validateValue() {
	}
}
