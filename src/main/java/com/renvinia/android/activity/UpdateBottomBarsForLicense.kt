/*
 * Passes the given license to the layout manager so it can update the bottom bars.
 */
package com.renvinia.android.activity

import com.renvinia.android.iap.License

suspend fun MainLayoutActivity.updateBottomBarsForLicense(license: License) {
	layoutManager.updateBottomBars(license)
}
