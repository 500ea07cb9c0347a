/*
 * Opens a date picker preset to the original publication date field's year, month and day, and
 * writes the date the user picks back into that same field on the books prefill fragment.
 */
package com.renvinia.android.add

import com.renvinia.android.edit.EditDateView
import com.renvinia.android.fragment.DatePickerFragment

class OriginalPublicationDateListener(private val books: PrefillFragmentBooks) : EditDateView.EditDateViewListener {
	override fun pickDateButtonPushed() {
		val editDateView: PrefillDateView = books.originalPublicationDateEdit
		val year = editDateView.dateYear
		val month = editDateView.dateMonth
		val day = editDateView.dateDay
		val f = DatePickerFragment.newInstance(year, month, day) { _, year, month, dayOfMonth ->
			val editDateView = books.originalPublicationDateEdit
			editDateView.dateYear = year
			editDateView.dateMonth = month
			editDateView.dateDay = dayOfMonth
		}
		// Uses the fragment's child fragment manager and the same tag as the other date listeners
		// in this package.
		f.show(books.childFragmentManager, "fragment_tag_edit_date")
	}
}
