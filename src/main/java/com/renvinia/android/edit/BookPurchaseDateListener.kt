/*
 * When the pick-date button is pushed, opens a date picker set to the date view's current year,
 * month and day. The picker then writes the chosen date back into that view.
 */
package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

internal class BookPurchaseDateListener(
        private val dateView: BookDateView,
        private val books: EditMultipleFragmentBooks)
            : EditDateView.EditDateViewListener {
    override fun pickDateButtonPushed() {
        DatePickerFragment.newInstance(
            dateView.year, dateView.month, dateView.day
        ) { _, year: Int, month: Int, day: Int ->
            dateView.year = year
            dateView.month = month
            dateView.day = day
        }.show(books.childFragmentManager, "fragment_tag_edit_date")
    }
}
