/*
 * Handles the two buttons of the books read event field: one opens a date picker for the end date,
 * the other launches the single lookup item picker so the user can choose who read the book.
 */
package com.renvinia.android.add

import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivityInput
import com.renvinia.android.picklists.PickListInfoProviderBooks

class ReadEventListener(private val books: PrefillFragmentBooks) : PrefillFieldReadEvent.Listener {
	override fun endDatePickerClicked() {
		val event: PrefillFieldReadEvent = books.readEventEdit
		val year = event.endDateYear
		val month = event.endDateMonth
		val day = event.endDateDay
		// The picked date is applied with a single setEndDate call, not through three separate
		// property assignments.
		val f = DatePickerFragment.newInstance(year, month, day) { _, year, month, dayOfMonth ->
			val event: PrefillFieldReadEvent = books.readEventEdit
			event.setEndDate(year, month, dayOfMonth)
		}
		f.show(books.childFragmentManager, "fragment_tag_edit_date")
	}

	override fun readByEditClicked() {
		// The input carries the read-by pick list info and the field's current readBy value, and
		// the result goes to the launcher's registered callback.
		books.singleLookUpItemPickerLauncher.launch(
			SingleLookUpItemPickerActivityInput(
				PickListInfoProviderBooks.readByInfo,
				null,
				books.readEventEdit.readBy
			)
		)
	}
}
