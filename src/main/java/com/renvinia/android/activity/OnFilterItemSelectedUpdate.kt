/*
 * Refreshes the action buttons after a filter item is chosen.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.updateActionButtonsOnFilterItemSelected() {
	layoutManager.updateActionButtons()
}
