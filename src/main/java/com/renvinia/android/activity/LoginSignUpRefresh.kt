/*
 * Fetches the license from the server, then rebuilds the drawer menu, clears caches, and updates
 * the bottom bars and floating action buttons.
 */
package com.renvinia.android.activity

internal suspend fun MainLayoutActivity.refreshAfterLoginSignUp() {
    // Get the license from the server
    val response = iapHelper.getLicenseFromServer()
    refreshDrawerMenu(response.license)
    clearCaches(true, true)
    layoutManager.updateBottomBars(response.license)
    layoutManager.updateFloatingActionButtons()
}
