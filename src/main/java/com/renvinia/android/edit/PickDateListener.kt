/*
 * Opens a date picker when the date view's button is pushed. The picker starts at the view's
 * current year, month and day, and the chosen date is written back into the view.
 */
package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

class PickDateListener(private val dateView: EditMultipleFragmentBooksDateView, private val books: EditMultipleFragmentBooks) : EditDateView.EditDateViewListener {

    override fun pickDateButtonPushed() {
        // The dialog is shown on the fragment's child fragment manager under a fixed tag.
        DatePickerFragment.newInstance(dateView.year, dateView.month, dateView.day) { _, year, month, day ->
            dateView.year = year
            dateView.month = month
            dateView.day = day
        }.show(books.childFragmentManager, "fragment_tag_edit_date")
    }
}
