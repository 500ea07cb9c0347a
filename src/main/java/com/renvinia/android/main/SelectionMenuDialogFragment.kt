/*
 * Builds a popup menu of actions for a set of selected collectibles. Each option view is created
 * once, in the constructor. onCreate attaches a click handler to every option, and each handler
 * dismisses the popup and then calls the listener. onCreateView adds, in order, the options that
 * getAvailableOptions returns for the current flags and selection size. hideEdit and hideFirstRow
 * must be set before the view is created to take effect.
 */
package com.renvinia.android.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import com.renvinia.android.fragment.PopUpDialogFragment
import gnu.trove.list.TIntList

/**
 * The popup menu for the selected collectibles: edit, duplicate, remove, move, update from Core,
 * submit and eBay. A subclass picks the options in getAvailableOptions; each tap closes the popup
 * and goes to the listener.
 */
open class SelectionMenuDialogFragment(
    context: Context,
    val database: Database,
    val constants: AppConstants,
    val selectedCollectibles: TIntList,
    val showEbayLinks: Boolean,
    val ebayOptionText: String,
    var listener: Listener?
) : PopUpDialogFragment() {

    interface Listener {
        fun editOptionClicked(fragment: SelectionMenuDialogFragment)
        fun duplicateOptionClicked(fragment: SelectionMenuDialogFragment)
        fun removeOptionClicked(fragment: SelectionMenuDialogFragment)
        fun moveToCollectionOptionClicked(fragment: SelectionMenuDialogFragment)
        fun updateFromCoreOptionClicked(fragment: SelectionMenuDialogFragment)
        fun submitToCoreOptionClicked(fragment: SelectionMenuDialogFragment)
        fun ebayOptionClicked(fragment: SelectionMenuDialogFragment)
    }

    /**
     * Read in getAvailableOptions, so it only counts if it is set before onCreateView.
     */
    var hideEdit = false
    /** Hides the title row ("n selected"). */
    var hideFirstRow = false

    /**
     * Each option is one view reused across view creations, which is why onCreateView detaches it
     * first.
     */
    val editOption = SelectionMenuOption(context, "Edit", R.drawable.ic_edit24)
    val duplicateOption = SelectionMenuOption(context, "Duplicate", R.drawable.ic_duplicate24)
    val removeOption = SelectionMenuOption(context, "Remove", R.drawable.ic_remove24)
    val moveToCollectionOption = SelectionMenuOption(context, "Move to another collection", R.drawable.ic_move24)
    val updateFromCoreOption = SelectionMenuOption(context, "Update from Core", R.drawable.ic_update24)
    val submitToCoreOption = SelectionMenuOption(context, "Submit to Core", R.drawable.ic_submit24)
    val ebayOption = SelectionMenuOption(context, ebayOptionText, R.drawable.ic_ebay24)

    /**
     * Example: one item selected with eBay links shown gives all seven options; three items
     * selected give five, without submit and eBay.
     */
    open fun getAvailableOptions(): List<SelectionMenuOption> {
        val options = mutableListOf<SelectionMenuOption>()
        if (!hideEdit) {
            options.add(editOption)
        }
        options.add(duplicateOption)
        options.add(removeOption)
        options.add(moveToCollectionOption)
        options.add(updateFromCoreOption)
        if (selectedCollectibles.size() == 1) {
            options.add(submitToCoreOption)
        }
        if (showEbayLinks && selectedCollectibles.size() == 1) {
            options.add(ebayOption)
        }
        return options
    }

    /**
     * dismissAllowingStateLoss runs before the callback, so dismissing does not throw if state was
     * already saved; the listener may be null, and then the tap only closes the popup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        editOption.setOnClickListener { dismissAllowingStateLoss(); listener?.editOptionClicked(this) }
        duplicateOption.setOnClickListener { dismissAllowingStateLoss(); listener?.duplicateOptionClicked(this) }
        removeOption.setOnClickListener { dismissAllowingStateLoss(); listener?.removeOptionClicked(this) }
        moveToCollectionOption.setOnClickListener { dismissAllowingStateLoss(); listener?.moveToCollectionOptionClicked(this) }
        updateFromCoreOption.setOnClickListener { dismissAllowingStateLoss(); listener?.updateFromCoreOptionClicked(this) }
        submitToCoreOption.setOnClickListener { dismissAllowingStateLoss(); listener?.submitToCoreOptionClicked(this) }
        ebayOption.setOnClickListener { dismissAllowingStateLoss(); listener?.ebayOptionClicked(this) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.selection_menu_popup, container, false) as ViewGroup
        val contentLinearLayout = rootView.findViewById<LinearLayout>(R.id.contentLinearLayout)!!

        val titleTextView = rootView.findViewById<TextView>(android.R.id.text1)!!
        // Example: three selected ids show "3 selected".
        titleTextView.text = "${selectedCollectibles.size()} selected"
        titleTextView.visibility = if (hideFirstRow) View.GONE else View.VISIBLE

        for (option in getAvailableOptions()) {
            (option.parent as? ViewGroup)?.removeView(option)
            option.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            contentLinearLayout.addView(option)
        }
        return rootView
    }
}
