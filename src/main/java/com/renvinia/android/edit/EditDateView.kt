package com.renvinia.android.edit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.android.SimpleDate

/**
 * Read-only date field: a title and the entered date (year, year-month or year-month-day, 1-based
 * month, 0 = not set). A tap asks the listener to open a picker.
 */
class EditDateView @JvmOverloads constructor(context: Context, title: String, var editDateViewListener: EditDateViewListener? = null) : FrameLayout(context), Clearable, UdfEditField {

	fun interface EditDateViewListener {
		fun pickDateButtonPushed()
	}

	var onValueChangedListener: OnValueChangedListener<EditDateView>? = null

	private val titleTextView = TextView(context)
	private val dateTextView = TextView(context)

	var dateYear: Int = 0
		set(value) {
			field = value
			updateText()
		}
	var dateMonth: Int = 0
		set(value) {
			field = value
			updateText()
		}
	var dateDay: Int = 0
		set(value) {
			field = value
			updateText()
		}
	var title: CharSequence
		get() = titleTextView.text
		set(value) {
			titleTextView.text = value
		}

	init {
		setBackgroundResource(com.renvinia.R.drawable.edit_border)
		val linearLayout = LinearLayout(context)
		linearLayout.orientation = LinearLayout.VERTICAL
		titleTextView.text = title
		linearLayout.addView(titleTextView)
		linearLayout.addView(dateTextView)
		addView(linearLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
		setOnClickListener { editDateViewListener?.pickDateButtonPushed() }
	}

	fun setDate(year: Int, month: Int, day: Int) {
		val listener = onValueChangedListener
		onValueChangedListener = null
		dateYear = year
		dateMonth = month
		dateDay = day
		onValueChangedListener = listener
		listener?.onValueChanged(this)
	}

	override fun clearValue() {
		setDate(0, 0, 0)
	}

	/** A date counts as entered once it has a year. */
	fun hasContent(): Boolean = dateYear > 0

	/** Year, month and day share the one date text view. */
	val yearEditText: TextView get() = dateTextView
	val monthEditText: TextView get() = dateTextView
	val dayEditText: TextView get() = dateTextView

	/**
	 * A day needs a month and a month needs a year.
	 */
	fun enteredDateIsValid(): Boolean {
		return !((dateDay > 0 && dateMonth <= 0) || (dateMonth > 0 && dateYear <= 0))
	}

	private fun updateText() {
		dateTextView.text = when {
			dateYear <= 0 -> ""
			dateMonth <= 0 -> "$dateYear"
			dateDay <= 0 -> String.format("%d-%02d", dateYear, dateMonth)
			else -> String.format("%d-%02d-%02d", dateYear, dateMonth, dateDay)
		}
		onValueChangedListener?.onValueChanged(this)
	}

	override fun getView(): View = this

	/** A date with no year reads as null. */
	override fun getUdfValue(): UdfValue<*> = UdfValue(if (dateYear > 0) SimpleDate(dateYear, dateMonth, dateDay) else null)

	override fun setUdfValue(udfValue: UdfValue<*>) {
		val date = udfValue.value as SimpleDate?
		if (date != null) setDate(date.year, date.month, date.day) else clearValue()
	}

	override fun udfIsFullWidth(): Boolean = false

	override fun getLayoutParamHeightPx(): Int = CLZUtils.convertDpToPixel(56)

	override fun getTopOffsetDp(): Int = 5

	override fun udfValidate() {}

	/** Nothing to check while editing; an invalid date is reported by enteredDateIsValid. */
	fun validateValue() = udfValidate()

	override fun udfClear() {
		clearValue()
	}
}
