package com.renvinia.android.add

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.renvinia.android.edit.EditDateView

/**
 * Pre-fill date field with a "Today" switch beside it: the date view plus whether the date should
 * be taken as today when an item is added.
 */
class PrefillPersonalDateView(context: Context, title: String, listener: EditDateView.EditDateViewListener) : LinearLayout(context) {

	private val editDateView = EditDateView(context, title, listener)
	private val todaySwitch = SwitchCompat(context)

	var dateYear: Int
		get() = editDateView.dateYear
		set(value) {
			editDateView.dateYear = value
		}
	var dateMonth: Int
		get() = editDateView.dateMonth
		set(value) {
			editDateView.dateMonth = value
		}
	var dateDay: Int
		get() = editDateView.dateDay
		set(value) {
			editDateView.dateDay = value
		}
	var switchValue: Boolean
		get() = todaySwitch.isChecked
		set(value) {
			todaySwitch.isChecked = value
		}

	init {
		orientation = HORIZONTAL
		todaySwitch.text = "Today"
		addView(editDateView, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
		addView(todaySwitch, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
	}

	fun setDate(year: Int, month: Int, day: Int) {
		editDateView.setDate(year, month, day)
	}
}
