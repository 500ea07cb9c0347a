/*
 * Connects the pick-date button of a multi-edit date view to a date picker that opens on the
 * view's current date and writes the chosen year, month and day back to it.
 */
package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

class EditMultipleUdfDateListener(
    private val dateView: EditMultipleUdfDateView,
    private val editFragment: EditMultipleFragment<*>
) : EditDateView.EditDateViewListener {

  override fun pickDateButtonPushed() {
    DatePickerFragment.newInstance(dateView.year, dateView.month, dateView.day) { _, year, month, day ->
      dateView.year = year
      dateView.month = month
      dateView.day = day
    }.show(editFragment.childFragmentManager, "fragment_tag_edit_date")
  }
}
