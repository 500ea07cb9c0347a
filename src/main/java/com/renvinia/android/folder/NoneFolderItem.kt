/*
 * Folder item named "[None]"; its empty sort title means sorting uses that name.
 */
package com.renvinia.android.folder

class NoneFolderItem() : FolderItem(NONE_FOLDER_ITEM_NAME, "", null, null) {

    companion object {

        const val NONE_FOLDER_ITEM_NAME = "[None]"
    }
}
