/*
 * Books version of the selection menu for selected collectibles, which adds an Update Values
 * option shown only when showUpdateValues is true. getAvailableOptions builds the option list from
 * the base class's options. onCreate wires the new option's click to bookListener, which the
 * caller sets after construction.
 */
package com.renvinia.android.activity

import android.content.Context
import android.os.Bundle
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.renvinia.android.main.SelectionMenuOption
import gnu.trove.list.TIntList
import kotlinx.coroutines.runBlocking

class SelectionMenuDialogFragmentBooks(context: Context,
                                       database: Database,
                                       constants: AppConstants,
                                       selectedCollectibles: TIntList,
                                       hideEdit: Boolean,
                                       titleText: String,
                                       private val showUpdateValues: Boolean,
                                       listener: SelectionMenuDialogFragment.Listener) : SelectionMenuDialogFragment(context, database, constants, selectedCollectibles, hideEdit, titleText, listener) {

    private val updateValuesOption = SelectionMenuOption(context, "Update Values", R.drawable.ic_dollar24)

    interface BookListener {
        fun updateValuesOptionClicked(selectionMenuDialogFragment: SelectionMenuDialogFragmentBooks)
    }

    /**
     * While this is null, clicks on Update Values are ignored.
     */
    var bookListener: BookListener? = null

    /**
     * Options are added in a fixed order: edit, duplicate, remove, move, update from core, update
     * values, submit, then the ebayOption. Each is skipped when its condition fails.
     */
    override fun getAvailableOptions(): List<SelectionMenuOption> {
        val returnList = mutableListOf<SelectionMenuOption>()
        if (!hideEdit) {
            returnList.add(editOption)
        }
        returnList.add(duplicateOption)
        returnList.add(removeOption)
        // runBlocking waits for the subcollection query, so the list is complete when it is
        // returned. Moving to another collection is offered only when there is more than one
        // subcollection.
        runBlocking {
            if (database.helper.getSubCollections().size > 1) {
                returnList.add(moveToCollectionOption)
            }
        }
        returnList.add(updateFromCoreOption)
        if (showUpdateValues) {
            returnList.add(updateValuesOption)
        }

        // Submitting and the ebayOption both need exactly one selected item; the ebayOption also
        // needs showEbayLinks.
        if (selectedCollectibles.size() == 1) {
            returnList.add(submitToCoreOption)
        }

        if (showEbayLinks && selectedCollectibles.size() == 1) {
            ebayOption.setTitleText(ebayOptionText)
            returnList.add(ebayOption)
        }

        return returnList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        updateValuesOption.setOnClickListener {
            bookListener?.updateValuesOptionClicked(this)
        }
    }
}
