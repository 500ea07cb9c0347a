package com.renvinia.android.edit

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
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
	private val titleTextView = TextView(context)
	private var onValueChangedListener: OnValueChangedListener<EditLookUpItem>? = null

	init {
		setBackgroundResource(com.renvinia.R.drawable.edit_border)
		val linearLayout = LinearLayout(context)
		linearLayout.orientation = LinearLayout.VERTICAL
		titleTextView.text = title
		linearLayout.addView(titleTextView)
		linearLayout.addView(valueTextView)
		addView(linearLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
		setOnClickListener { listener?.onLookUpItemFieldClicked(this) }
	}

	open var value: String? = null
		set(value) {
			field = value
			valueTextView.text = value ?: ""
			onValueChangedListener?.onValueChanged(this)
		}

	/** The view showing the value, so callers can colour it. */
	val textInputEditText: TextView get() = valueTextView

	/** Colour of the field's 1 dp border. */
	var boxStrokeColorStateList: ColorStateList? = null
		set(value) {
			field = value
			(background?.mutate() as? GradientDrawable)?.setStroke(com.renvinia.CLZUtils.convertDpToPixel(1), value)
		}

	fun setTitle(title: String) {
		titleTextView.text = title
	}

	fun setOnValueChangedListener(listener: OnValueChangedListener<EditLookUpItem>?) {
		onValueChangedListener = listener
	}

	override fun clearValue() {
		value = null
	}

	/** A picked value needs no check. */
	override fun validateValue() {
	}
}
