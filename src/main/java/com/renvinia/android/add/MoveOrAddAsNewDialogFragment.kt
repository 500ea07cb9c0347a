package com.renvinia.android.add

import androidx.appcompat.app.AlertDialog
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.enums.CollectionStatus

/**
 * Asked when a result being added already exists in the database: move the existing copy to
 * newStatus, or add the result as a new collectible. The answer goes to the service, which then
 * resumes its queue.
 */
class MoveOrAddAsNewDialogFragment : QueryFragment() {

    var oldStatus: CollectionStatus? = null
    var newStatus: CollectionStatus? = null

    override fun configureButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton("Move to ${newStatus?.prettyName ?: ""}") { _, _ ->
            answer(if (mCheckBox?.isChecked == true) Answer.YES_TO_ALL else Answer.YES)
        }
        builder.setNegativeButton("Add as new") { _, _ ->
            answer(if (mCheckBox?.isChecked == true) Answer.NO_TO_ALL else Answer.NO)
        }
    }

    private fun answer(answer: Answer) {
        mDidProcessUserInput = true
        searchResultsService?.onMoveToStatusDialogClicked(this, answer)
    }

    override fun getMessage(searchResult: CoreSearchResult?): String {
        val name = mAppConstants?.collNameLowerCaseForCount(1) ?: ""
        return "This $name is already in your database as ${oldStatus?.prettyName ?: ""}.\n\nDo you want to move it to ${newStatus?.prettyName ?: ""} or add it as a new $name?"
    }

    override fun getTitle(): String {
        return "Already in database"
    }
}
