/*
 * Opens a date picker for the fragment's sold date edit when its pick button is pushed, and copies
 * the picked date back into that edit.
 */
package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

class SoldDateListener(
    private val fragment: EditValueFragment
) : EditDateView.EditDateViewListener {

    override fun pickDateButtonPushed() {
        // The picker is preset to the edit's current year, month and day, and the callback writes
        // the choice back as given.
        DatePickerFragment
            .newInstance(fragment.soldDateEdit.dateYear, fragment.soldDateEdit.dateMonth, fragment.soldDateEdit.dateDay) { _, year, month, dayOfMonth ->
                fragment.soldDateEdit.dateYear = year
                fragment.soldDateEdit.dateMonth = month
                fragment.soldDateEdit.dateDay = dayOfMonth
            }
            .show(fragment.childFragmentManager, "fragment_tag_edit_date")
    }

}
