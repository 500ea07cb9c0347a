package com.renvinia.android.edit

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A titled field holding one pick-list value; a tap asks the listener to open the picker.
 */
open class EditLookUpItem(context: Context, title: String, var listener: LookUpItemFieldListener?) : FrameLayout(context), Clearable, Validatable {

	interface LookUpItemFieldListener {
		fun onLookUpItemFieldClicked(item: EditLookUpItem)
	}

	private val valueTextView = TextView(context)

	init {
		setBackgroundResource(com.renvinia.R.drawable.edit_border)
		val linearLayout = LinearLayout(context)
		linearLayout.orientation = LinearLayout.VERTICAL
		val titleTextView = TextView(context)
		titleTextView.text = title
		linearLayout.addView(titleTextView)
		linearLayout.addView(valueTextView)
		addView(linearLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
		setOnClickListener { listener?.onLookUpItemFieldClicked(this) }
	}

	var value: String? = null
		set(value) {
			field = value
			valueTextView.text = value ?: ""
		}

	override fun clearValue() {
		value = null
	}

	/** A picked value needs no check. */
	override fun validateValue() {
	}
}
