/*
 * Refreshes the bottom bars so they match the updated licence.
 */
package com.renvinia.android.activity

import com.renvinia.android.iap.License

suspend fun MainLayoutActivity.licenseDidUpdate(license: License) {
	layoutManager.updateBottomBars(license)
}
