/*
 * Sets the passed Boolean reference to say whether one more search result may be added, which is
 * always true outside free mode.
 */
package com.renvinia.android.activity

import kotlin.jvm.internal.Ref

internal suspend fun AddAutoActivity.addSearchResultsServiceCanAddNextResult(result: Ref.BooleanRef) {
    if (!iapHelper.license.isInFreeMode) {
        result.element = true
    } else {
        val libraryCount = database.helper.getTotalNumberOfCollectibles()
        val freeModeMax = appConstants.freeModeMaxCollectibles
        // With a free-mode maximum of 100, a count of 99 allows one more and a count of 100 does
        // not.
        result.element = libraryCount < freeModeMax
    }
}
