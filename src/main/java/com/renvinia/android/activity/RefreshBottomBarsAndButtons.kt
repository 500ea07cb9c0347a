/*
 * Updates the scrollable bottom bar, then the license-dependent bottom bars, then the floating
 * action buttons.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.refreshBottomBarsAndButtons() {
	layoutManager.updateScrollableBottomBar()
	layoutManager.updateBottomBars(iapHelper.getLicense())
	layoutManager.updateFloatingActionButtons()
}
