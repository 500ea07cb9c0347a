/*
 * Refreshes the floating action buttons and scrollable bottom bar when action mode starts.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.updateBarsOnCreateActionMode() {
	layoutManager.updateFloatingActionButtons()
	layoutManager.updateScrollableBottomBar()
}
