package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

class PublicationDateListener(private val fragment: EditDetailsFragment) : EditDateView.EditDateViewListener {

    override fun pickDateButtonPushed() {
        val dateYear = fragment.originalPublicationDateEdit.getDateYear()
        val dateMonth = fragment.originalPublicationDateEdit.getDateMonth()
        val dateDay = fragment.originalPublicationDateEdit.getDateDay()

        // The picker opens on the date currently in the field, and its callback writes the chosen
        // year, month and day back into that same field.
        val datePickerFragment = DatePickerFragment.newInstance(
            dateYear,
            dateMonth,
            dateDay
        ) { _, year, month, day ->
            fragment.originalPublicationDateEdit.setDateYear(year)
            fragment.originalPublicationDateEdit.setDateMonth(month)
            fragment.originalPublicationDateEdit.setDateDay(day)
        }
        datePickerFragment.show(fragment.childFragmentManager, "fragment_tag_edit_date")
    }
}
