/*
 * Refreshes the layout manager's action buttons when this callback runs.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.willHideFullCover() {
    layoutManager.updateActionButtons()
}
