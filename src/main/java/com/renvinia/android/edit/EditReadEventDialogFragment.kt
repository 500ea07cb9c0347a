/*
 * Edits an existing read event. On first creation it fills the inherited editors from the
 * EditReadEvent in its arguments, and after recreation it reloads them from view model state. On
 * save it builds a new EditReadEvent from the editors and returns it as a fragment result under
 * RESULT_REQUEST_KEY, with the bundle key "RESULT_EDITED_EVENT".
 */
package com.renvinia.android.edit

import android.os.Bundle
import android.view.View

import com.renvinia.android.enums.ReadingStatus

class EditReadEventDialogFragment : ReadEventDialogFragment() {

	companion object {
		protected const val ARG_READ_EVENT = "ARG_READ_EVENT"

		const val RESULT_REQUEST_KEY : String = "EditReadEventDialogFragment"
	}

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only on first creation; after recreation the editors come from the view model, so the
        // user's edits are not replaced by the original arguments.
        if (savedInstanceState == null) {
	        val args = arguments
	        if (args == null) {
		        throw IllegalStateException("missing read event")
	        }

            val readEvent = args.getParcelable<EditReadEvent>(ARG_READ_EVENT)
	        if (readEvent == null) {
		        throw IllegalStateException("missing read event")
	        }

	        // The editor index is the status's position in ReadingStatus.entries, and
	        // saveButtonPushed maps it back through the same list, so the editor's options must
	        // follow that order.
	        readingStatusEdit.index = ReadingStatus.entries.indexOf(readEvent.readingStatus)

	        startDateEdit.setDate(readEvent.startDateYear, readEvent.startDateMonth, readEvent.startDateDay)
	        endDateEdit.setDate(readEvent.endDateYear, readEvent.endDateMonth, readEvent.endDateDay)
	        readByEdit.value = readEvent.readBy
	        pagesReadEdit.setValue(readEvent.pagesRead, myViewModel.totalPages)

            saveInitialValues()
        }
        else {
            loadValuesFromViewModel()
        }

	    binding.toolbar.title = "Edit Read Event"
    }

    override fun saveButtonPushed() {
        val readingStatus = ReadingStatus.entries[readingStatusEdit.index]
        val startDateYear = startDateEdit.dateYear
        val startDateMonth = startDateEdit.dateMonth
        val startDateDay = startDateEdit.dateDay
        val endDateYear = endDateEdit.dateYear
        val endDateMonth = endDateEdit.dateMonth
        val endDateDay = endDateEdit.dateDay
        val readBy = readByEdit.value
        val pagesRead = pagesReadEdit.getValue()

        val readEvent = EditReadEvent(readingStatus, startDateYear, startDateMonth, startDateDay, endDateYear, endDateMonth, endDateDay, readBy, pagesRead)
        val result = Bundle()
        result.putParcelable("RESULT_EDITED_EVENT", readEvent)
        parentFragmentManager.setFragmentResult(RESULT_REQUEST_KEY, result)
    }

    /**
     * Must be called before the view is created, since onViewCreated throws when the arguments or
     * the event are missing.
     */
    fun setArguments(totalPages: Int, readEvent : EditReadEvent) {
        val args = Bundle()
        args.putInt("ARG_TOTAL_PAGES", totalPages)
        args.putParcelable(ARG_READ_EVENT, readEvent)

        arguments = args
    }
}
