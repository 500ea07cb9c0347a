/*
 * Decides how to add search results under the free-mode collectible limit. It opens the in-app
 * purchase screen when the library is already full, asks for confirmation when the addition would
 * overshoot, and otherwise adds the results directly.
 */
package com.renvinia.android.activity

import android.content.Intent
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.add.AddSearchResultsServiceOptions
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.showSafely

internal suspend fun AddAutoActivity.shouldAddSearchResults(
    coreSearchResults: List<CoreSearchResult>,
    options: AddSearchResultsServiceOptions,
    addMode: CollectionStatus
) {
    val numberOfCollectiblesToAdd = getNumberOfCollectiblesToAdd(coreSearchResults, options)
    val libraryCount = database.helper.getTotalNumberOfCollectibles().toInt()
    if (libraryCount >= appConstants.freeModeMaxCollectibles) {
        startActivity(Intent(this, appConstants.iapActivityClass))
    } else if (libraryCount + numberOfCollectiblesToAdd > appConstants.freeModeMaxCollectibles) {
        val message = "Not all ${appConstants.collNameLowerCaseForCount(appConstants.freeModeMaxCollectibles)} will be added."
        val dialog = ThreeButtonDialogFragment.newInstance(
            "Free trial limit reached",
            message,
            AddAutoActivityShouldAddSearchResultsClickListener(this@shouldAddSearchResults, coreSearchResults, addMode, options)
        )
        dialog.showSafely(supportFragmentManager)
    } else {
        addSearchResults(coreSearchResults, addMode, options)
    }
}
