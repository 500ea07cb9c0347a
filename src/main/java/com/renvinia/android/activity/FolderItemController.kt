package com.renvinia.android.activity

import androidx.fragment.app.Fragment
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.FolderItemSortOption

/**
 * What the main screen's layout managers drive on a folder pane: its items, top bar state and
 * highlighted row.
 */
interface FolderItemController {
    val fragment: Fragment

    var bottomSystemBarMarginEnabled: Boolean

    fun setBreadCrumbData(breadCrumbData: BreadCrumbData)

    fun setFolderItemSortOption(folderItemSortOption: FolderItemSortOption)

    fun setFolderButtonText(buttonText: String)

    fun setFolderItems(folder: Folder?, folderDataSet: Folder.FolderDataSet?)

    fun setShowAllTitle(title: String)

    fun setShowHighlight(showHighlight: Boolean)

    fun setShowSortNames(showSortNames: Boolean)

    fun setEditLookUpItemButtonVisible(visible: Boolean)

    fun setTopBarBottomText(text: String)

    fun clearSearch()

    fun highlightFolderItem(folderItemToScrollTo: FolderItem, selectScrollTo: Boolean, highlight: Boolean)

    fun highlightShowAllItem(selectScrollTo: Boolean, highlight: Boolean)
}

/** The pane's fragment, for the callers that ask for it by its getter's name. */
fun FolderItemController.getFragment(): Fragment = fragment
