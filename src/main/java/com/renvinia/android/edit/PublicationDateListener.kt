/*
 * Each instance serves exactly one of the two edit fragments. The private constructor takes both,
 * but each public constructor leaves the other null. A button press seeds the picker with the
 * field's current year, month and day and writes the chosen date back into that same field.
 */
package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

/**
 * Opens the date picker for a date field: the original publication date on the details tab, or
 * the publication date on the main tab.
 */
class PublicationDateListener private constructor(
    private val detailsFragment: EditDetailsFragment?,
    private val mainFragment: EditMainFragment?
) : EditDateView.EditDateViewListener {

    constructor(fragment: EditDetailsFragment) : this(fragment, null)

    constructor(fragment: EditMainFragment) : this(null, fragment)

    override fun pickDateButtonPushed() {
        // With no details fragment the main fragment must be set; the !! relies on the public
        // constructors ensuring that.
        val fragment = detailsFragment ?: return pickPublicationDate(mainFragment!!)
        val dateYear = fragment.originalPublicationDateEdit.dateYear
        val dateMonth = fragment.originalPublicationDateEdit.dateMonth
        val dateDay = fragment.originalPublicationDateEdit.dateDay

        val datePickerFragment = DatePickerFragment.newInstance(
            dateYear,
            dateMonth,
            dateDay
        ) { _, year, month, day ->
            fragment.originalPublicationDateEdit.dateYear = year
            fragment.originalPublicationDateEdit.dateMonth = month
            fragment.originalPublicationDateEdit.dateDay = day
        }
        // Shown through the fragment's child fragment manager under the same tag as the main tab's
        // picker.
        datePickerFragment.show(fragment.childFragmentManager, "fragment_tag_edit_date")
    }

    private fun pickPublicationDate(fragment: EditMainFragment) {
        val year = fragment.publicationDateEdit.dateYear
        val month = fragment.publicationDateEdit.dateMonth
        val day = fragment.publicationDateEdit.dateDay

        DatePickerFragment.newInstance(year, month, day) { _, year, month, day ->
            fragment.publicationDateEdit.dateYear = year
            fragment.publicationDateEdit.dateMonth = month
            fragment.publicationDateEdit.dateDay = day
        }.show(fragment.childFragmentManager, "fragment_tag_edit_date")
    }

}
