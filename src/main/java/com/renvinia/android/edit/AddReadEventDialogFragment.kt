/*
 * Fills the Add Read Event dialog with defaults from preferences when it is first created, or
 * restores its values from the view model after recreation. On save it packs the edited fields
 * into an EditReadEvent and posts it as a fragment result under RESULT_REQUEST_KEY. The
 * finished-status rules run after the general date and reader defaults, so they only add to what
 * those defaults already set.
 */
package com.renvinia.android.edit

import android.os.Bundle
import android.view.View
import com.renvinia.CLZUtils
import com.renvinia.android.enums.ReadingStatus

class AddReadEventDialogFragment : ReadEventDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null state means first creation; on recreation, applying defaults again would
        // overwrite what the user had entered.
        if (savedInstanceState == null) {
            val defaultStatus = prefs.getNewReadEventDefaultStatus()
            // The spinner index is a position in ReadingStatus.entries, and saveButtonPushed maps
            // it back through the same list, so both rely on that order.
            readingStatusEdit.index = ReadingStatus.entries.indexOf(defaultStatus)

            if (prefs.newReadEventSetStartDateToday) {
                startDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
            }

            if (prefs.newReadEventSetEndDateToday) {
                endDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
            }

            if (prefs.getNewReadEventSetReadBy()) {
                readByEdit.value = prefs.newReadEventReadByName
            }

            if (defaultStatus == ReadingStatus.FINISHED) {
                // A year of 0 means no end date; because this runs after the end-date default, it
                // only fills the date when that preference left it empty.
                if (prefs.getWhenFinishedSetEndDateIfNotSet() && endDateEdit.dateYear == 0) {
                    endDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
                }

                if (prefs.getWhenFinishedSetPagesRead()) {
                    // Page counts come only from a host EditActivityBooks; with any other host the
                    // cast yields null and pages read stay unchanged.
                    val booksActivity = activity as? EditActivityBooks
                    val numberOfPages = booksActivity?.getNumberOfPages()
                    if (numberOfPages != null) {
                        pagesReadEdit.setValue(numberOfPages, myViewModel.totalPages)
                    }
                }
            }

            // Called only after every default above, so it sees the fully defaulted state.
            saveInitialValues()
        }
        else {
            loadValuesFromViewModel()
        }

        binding.toolbar.title = "Add Read Event"
    }

    override fun saveButtonPushed() {
        val readEvent = EditReadEvent(
            ReadingStatus.entries[readingStatusEdit.index],
            startDateEdit.dateYear, startDateEdit.dateMonth, startDateEdit.dateDay,
            endDateEdit.dateYear, endDateEdit.dateMonth, endDateEdit.dateDay,
            readByEdit.value,
            pagesReadEdit.getValue()
        )

        val bundle = Bundle()
        bundle.putParcelable("RESULT_EDITED_EVENT", readEvent)

        // A listener registered on the parent manager with this key receives the bundle and reads
        // the event under "RESULT_EDITED_EVENT".
        parentFragmentManager.setFragmentResult(RESULT_REQUEST_KEY, bundle)
    }

    companion object {

        const val RESULT_REQUEST_KEY = "AddReadEventDialogFragment"
    }
}
