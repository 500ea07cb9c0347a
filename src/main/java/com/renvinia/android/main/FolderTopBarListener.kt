/*
 * Callbacks a folder bar sends to its host. FolderTopBar sends its sort change only when the user
 * picks a different option, and only after the bar has updated itself.
 */
package com.renvinia.android.main

import android.widget.ImageButton
import com.renvinia.android.folder.FolderItemSortOption
import com.renvinia.android.fragment.CollectibleListFragment

interface FolderTopBarListener {
    fun onFolderTopBarBackButtonPushed()

    fun onFolderTopBarFolderButtonPushed()

    fun onFolderTopBarFolderFilterButtonPushed(button: ImageButton)

    fun onFolderTopBarFolderSortDidChange(folderItemSortOption: FolderItemSortOption)

    fun onFolderTopBarFolderViewModeChanged(viewMode: CollectibleListFragment.ViewMode)
}
