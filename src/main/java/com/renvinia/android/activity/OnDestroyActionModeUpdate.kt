/*
 * Refreshes the floating action buttons and scrollable bottom bar after action mode ends.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.updateBarsOnDestroyActionMode() {
	layoutManager.updateFloatingActionButtons()
	layoutManager.updateScrollableBottomBar()
}
