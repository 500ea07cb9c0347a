/*
 * Shows a date picker seeded with the publication date field's year, month and day, and writes the
 * picked date back into that field. The dialog is shown through the books fragment's child
 * fragment manager.
 */
package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

class DateViewPickerListener(
    private val dateView: PublicationDateField,
    private val books: EditMultipleFragmentBooks
) : EditDateView.EditDateViewListener {

    override fun pickDateButtonPushed() {
        val year: Int = dateView.year
        val month: Int = dateView.month
        val day: Int = dateView.day

        val datePickerFragment: DatePickerFragment =
            DatePickerFragment.newInstance(
                year,
                month,
                day
            ) { _, year, month, day ->

                dateView.year = year
                // Inside the callback, year, month and day are the picked values, which shadow the
                // values read above.
                dateView.month = month
                dateView.day = day
            }

        datePickerFragment.show(
            books.getChildFragmentManager(),
            "fragment_tag_edit_date"
        )
    }
}
