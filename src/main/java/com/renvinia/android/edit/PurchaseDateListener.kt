/*
 * Opens a date picker for the fragment's purchase date edit when its pick button is pushed, and
 * writes the chosen date back to that edit.
 */
package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

class PurchaseDateListener(
    private val fragment: EditValueFragment
) : EditDateView.EditDateViewListener {

    override fun pickDateButtonPushed() {
        // The picker starts at the date the edit already holds. The callback stores year, month
        // and day back unchanged.
        DatePickerFragment
            .newInstance(fragment.purchaseDateEdit.dateYear, fragment.purchaseDateEdit.dateMonth, fragment.purchaseDateEdit.dateDay) { _, year, month, dayOfMonth ->
                fragment.purchaseDateEdit.dateYear = year
                fragment.purchaseDateEdit.dateMonth = month
                fragment.purchaseDateEdit.dateDay = dayOfMonth
            }
            .show(fragment.childFragmentManager, "fragment_tag_edit_date")
    }

}
