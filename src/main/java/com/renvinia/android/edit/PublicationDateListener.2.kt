package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

class PublicationDateListener(private val fragment: EditMainFragment) : EditDateView.EditDateViewListener {

    override fun pickDateButtonPushed() {
        val year = fragment.publicationDateEdit.dateYear
        val month = fragment.publicationDateEdit.dateMonth
        val day = fragment.publicationDateEdit.dateDay

        // The lambda's year, month and day shadow the outer ones: the current date seeds the
        // picker, and the picked date is written back.
        DatePickerFragment.newInstance(year, month, day) { _, year, month, day ->
            fragment.publicationDateEdit.dateYear = year
            fragment.publicationDateEdit.dateMonth = month
            fragment.publicationDateEdit.dateDay = day
        }.show(fragment.childFragmentManager, "fragment_tag_edit_date")
    }

}
