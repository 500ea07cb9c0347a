/*
 * Opens a date picker preset to the publication date field's current year, month and day, and
 * writes the picked date back into that field on the books prefill fragment.
 */
package com.renvinia.android.add

import com.renvinia.android.edit.EditDateView
import com.renvinia.android.fragment.DatePickerFragment

class PublicationDateListener(private val books: PrefillFragmentBooks) : EditDateView.EditDateViewListener {
	override fun pickDateButtonPushed() {
		val editDateView: PrefillDateView = books.publicationDateEdit
		val year = editDateView.dateYear
		val month = editDateView.dateMonth
		val day = editDateView.dateDay
		// The callback ignores its first argument and copies the three picked values into the
		// field unchanged.
		val f = DatePickerFragment.newInstance(year, month, day) { _, year, month, dayOfMonth ->
			val editDateView = books.publicationDateEdit
			editDateView.dateYear = year
			editDateView.dateMonth = month
			editDateView.dateDay = dayOfMonth
		}
		f.show(books.childFragmentManager, "fragment_tag_edit_date")
	}
}
