package com.renvinia.android.fragment

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.lookupitempicker.ILookupItem

/**
 * Edits a pick-list entry that only has a display name. The entry's sort name is kept as it is.
 */
open class ManagePickListDetailDisplayNameFragment : ManagePickListDetailFragment() {

    protected lateinit var displayNameEditText: EditText

    /**
     * After recreation the fields hold the user's edits again, so they are not reloaded.
     */
    protected var isRestored = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRestored = savedInstanceState != null
    }

    override fun getLayoutResourceID(): Int {
        return R.layout.fragment_manage_pick_list_detail_displayname
    }

    override fun bindViews() {
        super.bindViews()
        displayNameEditText = getEditTextForID(R.id.mpl_displayname)!!

        // The query string seeds the name field once and is then cleared; fillFields overwrites it
        // when an existing entry is edited.
        if (!isRestored) {
            displayNameEditText.setText(getQueryString())
        }
        clearQueryString()

        fillFields()
    }

    override fun fillFields() {
        if (isRestored) {
            return
        }
        val item = getCurrentLookupItem() ?: return
        displayNameEditText.setText(item.getDisplayName())
    }

    override fun recordInitialValues() {
        // nothing ... changes are compared against the stored entry
    }

    override fun getEnteredDisplayName(): String {
        return trimmedString(displayNameEditText)
    }

    override fun getEnteredSortName(): String {
        return getCurrentLookupItem()?.getRawSortName() ?: ""
    }

    override fun setChanges(item: ILookupItem) {
        item.setDisplayNameAndSortName(getEnteredDisplayName(), getEnteredSortName())
    }

    /**
     * Whitespace-only names count as empty because the text is trimmed first.
     */
    override fun hasEmptyField(): Boolean {
        return TextUtils.isEmpty(getEnteredDisplayName())
    }

    override fun didChangeIdentifyingFields(): Boolean {
        return !CLZStringUtils.equals(getEnteredDisplayName(), getCurrentLookupItem()?.getDisplayName())
    }

    override fun didValuesChange(): Boolean {
        val item = getCurrentLookupItem() ?: return false
        return !CLZStringUtils.equals(getEnteredDisplayName(), item.getDisplayName())
    }

    override fun getFirstEditText(): EditText {
        return displayNameEditText
    }

    override fun dismissOnTouchOutside(): Boolean {
        return false
    }
}
