/*
 * Combines an ordered list of folders into a display title such as "A / B" and a key such as
 * "1-2", or "no_folders" when empty.
 */
package com.renvinia.android.fragment

import com.renvinia.android.folder.Folder

data class FolderSet(
    val folders: List<Folder>
) {

    val title: String = folders.joinToString(" / ") {
        it.title
    }

    val identifiers: List<String> = folders.map {
        it.folderIdentifier
    }

    val identifiersString: String = identifiers.let {
        if (it.isEmpty())
            "no_folders"
        else
            it.joinToString("-")
    }
}
