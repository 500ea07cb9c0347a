/*
 * Builds a platform date dialog from the year, month and day that newInstance stores in the
 * arguments, and passes the picked date to a callback that is kept only in a field. When no
 * callback is set, the pick is silently dropped.
 */
package com.renvinia.android.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * Date picker dialog. Months are 1-based on both sides (1 = January); an unset year (0) opens on
 * today. The callback gets the picked year, month and day.
 */
class DatePickerFragment : DialogFragment() {

	private var callback: ((DatePicker?, Int, Int, Int) -> Unit)? = null

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val args = requireArguments()
		val today = Calendar.getInstance()
		var year = args.getInt(ARG_YEAR)
		var month = args.getInt(ARG_MONTH)
		var day = args.getInt(ARG_DAY)
		// A year of 0 or below replaces the whole date, including any month and day passed in, so
		// (0, 5, 12) opens on today.
		if (year <= 0) {
			year = today.get(Calendar.YEAR)
			month = today.get(Calendar.MONTH) + 1
			day = today.get(Calendar.DAY_OF_MONTH)
		}
		// These clamps stop a month or day of 0 from reaching the dialog, so (2020, 0, 0) opens on
		// 1 January 2020.
		if (month <= 0) month = 1
		if (day <= 0) day = 1
		// Calendar months run 0 to 11, so month 7 goes in as 6, and a picked 6 comes back to the
		// callback as 7.
		return DatePickerDialog(requireContext(), { view, pickedYear, pickedMonth, pickedDay ->
			callback?.invoke(view, pickedYear, pickedMonth + 1, pickedDay)
		}, year, month - 1, day)
	}

	companion object {
		private const val ARG_YEAR = "ARG_YEAR"
		private const val ARG_MONTH = "ARG_MONTH"
		private const val ARG_DAY = "ARG_DAY"

		@JvmStatic
		fun newInstance(year: Int, month: Int, day: Int, callback: (DatePicker?, Int, Int, Int) -> Unit): DatePickerFragment {
			val fragment = DatePickerFragment()
			fragment.arguments = Bundle().apply {
				putInt(ARG_YEAR, year)
				putInt(ARG_MONTH, month)
				putInt(ARG_DAY, day)
			}
			fragment.callback = callback
			return fragment
		}
	}
}
