package com.renvinia.android.fragment

import android.text.Editable
import android.text.TextWatcher
import com.renvinia.CLZStringUtils

/**
 * Edits a person entry: like the sort-name detail, but typing the display name fills in the sort
 * name as "Last, First".
 */
class ManagePickListDetailDisplaySortNamePersonFragment : ManagePickListDetailDisplaySortNameFragment() {

    override fun bindViews() {
        super.bindViews()

        // Added after the fields are filled, so loading an entry keeps its stored sort name.
        displayNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                sortNameEditText.setText(CLZStringUtils.generatePersonSortName(s?.toString() ?: ""))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
}
