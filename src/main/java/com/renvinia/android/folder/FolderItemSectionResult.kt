package com.renvinia.android.folder

/**
 * The non-empty A-Z sections of a sorted folder item list, and all their items in section order.
 */
data class FolderItemSectionResult(
    val folderItemSections: List<Folder.FolderItemSection>,
    val folderItems: List<FolderItem>
)
