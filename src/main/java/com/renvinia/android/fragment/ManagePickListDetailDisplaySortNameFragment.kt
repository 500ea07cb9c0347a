/*
 * Adds a sort-name field to the display-name detail editor: the field is bound, filled from the
 * stored entry's raw sort name, read back trimmed and counted in the change check. Saving, the
 * empty check and the identity check stay with the display-name base.
 */
package com.renvinia.android.fragment

import android.widget.EditText
import com.renvinia.CLZStringUtils
import com.renvinia.R

/**
 * Edits a pick-list entry with a display name and a sort name.
 */
open class ManagePickListDetailDisplaySortNameFragment : ManagePickListDetailDisplayNameFragment() {

    protected lateinit var sortNameEditText: EditText

    override fun getLayoutResourceID(): Int {
        return R.layout.fragment_manage_pick_list_detail_displaysortname
    }

    override fun bindViews() {
        // Bound before super.bindViews because the base calls fillFields from there, and this
        // override writes to sortNameEditText.
        sortNameEditText = getEditTextForID(R.id.mpl_sortname)!!
        super.bindViews()
    }

    override fun fillFields() {
        super.fillFields()
        if (isRestored) {
            return
        }
        val item = getCurrentLookupItem() ?: return
        sortNameEditText.setText(item.getRawSortName())
    }

    /**
     * The inherited setChanges stores this trimmed text as the entry's sort name.
     */
    override fun getEnteredSortName(): String {
        return trimmedString(sortNameEditText)
    }

    override fun didValuesChange(): Boolean {
        val item = getCurrentLookupItem() ?: return false
        return !(CLZStringUtils.equals(getEnteredDisplayName(), item.getDisplayName()) && CLZStringUtils.equals(getEnteredSortName(), item.getRawSortName()))
    }
}
