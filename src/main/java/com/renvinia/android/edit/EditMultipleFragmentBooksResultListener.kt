package com.renvinia.android.edit

import android.os.Bundle

import androidx.fragment.app.FragmentResultListener

// Forwards a fragment result to one of two handlers of the fragment, chosen by classId
class EditMultipleFragmentBooksResultListener(private val fragment: EditMultipleFragmentBooks, private val classId: Int) : FragmentResultListener {
    /**
     * Only classId 0 reaches the first handler; any other value, including negatives, goes to the
     * second.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (classId) {
            0 -> EditMultipleFragmentBooks.onFirstFragmentResult(fragment, requestKey, result)
            else -> EditMultipleFragmentBooks.onSecondFragmentResult(fragment, requestKey, result)
        }
    }
}
