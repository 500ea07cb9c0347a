/*
 * Shows a NewRatingSliderView under a title inside the edit border. The rating lives only in the
 * slider, and each change the slider reports is passed on to the one value listener set on this
 * view.
 */
package com.renvinia.android.edit

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.android.view.NewRatingSliderView

/**
 * A titled row of rating stars; value is the rating, 0 meaning unrated.
 */
class EditRatingView(context: Context, title: String) : LinearLayout(context), Clearable, Validatable {

	private var onValueChangedListener: OnValueChangedListener<EditRatingView>? = null

	val ratingSliderView = NewRatingSliderView(context)

	init {
		orientation = VERTICAL
		setBackgroundResource(com.renvinia.R.drawable.edit_border)
		val titleTextView = TextView(context)
		titleTextView.text = title
		addView(titleTextView)
		// The new rating is not passed along; the listener reads it back through value.
		ratingSliderView.onRatingChangedListener = object : NewRatingSliderView.OnRatingChangedListener {
			override fun onRatingChanged(newRating: Int) {
				onValueChangedListener?.onValueChanged(this@EditRatingView)
			}
		}
		addView(ratingSliderView)
	}

	var value: Int
		get() = ratingSliderView.currentRating
		set(value) {
			ratingSliderView.currentRating = value
		}

	fun setOnValueChangedListener(listener: OnValueChangedListener<EditRatingView>?) {
		onValueChangedListener = listener
	}

	/**
	 * Clearing sets the rating to 0, the unrated state.
	 */
	override fun clearValue() {
		value = 0
	}

	/** Every rating from 0 to the last star is valid. */
	override fun validateValue() {
	}
}
