/*
 * Refreshes the root with the load count raised around it.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.TabletLayoutManager.onFolderPicked(activity: MainLayoutActivity) {
    activity.increaseLoadCount()
    refreshRoot()
    activity.decreaseLoadCount()
}
