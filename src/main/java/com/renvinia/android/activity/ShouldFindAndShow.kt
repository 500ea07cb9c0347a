/*
 * If the collectible is found, marks it focused and selected for detail and refreshes the root;
 * otherwise does nothing.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.shouldFindAndShow(collectibleId: Int) {
    val find = layoutManager.findCollectibleAndSetCurrentFolderItem(collectibleId)

    if (find) {
        prefs.focusedCollectibleUniqueID = collectibleId
        prefs.selectedCollectibleIDForDetail = collectibleId
        refreshRoot()
    }
}
