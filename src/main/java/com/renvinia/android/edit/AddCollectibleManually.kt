/*
 * Adds a blank collectible from the edit screen, then closes the screen with a snackbar message
 * naming the result. In free mode it first checks the stored count and may open the in-app
 * purchase activity instead.
 */
package com.renvinia.android.edit

import android.content.Intent
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.iap.License

suspend fun EditActivity.addCollectibleManually(license: License) {
    if (license.isInFreeMode) {
        // Free mode allows only a limited number of collectibles
        val num = database.helper.getTotalNumberOfCollectibles()
        // With a limit of 10, ten stored collectibles block a new one, while nine still allow the
        // tenth.
        if (num >= appConstants.freeModeMaxCollectibles) {
            val intent = Intent(this@addCollectibleManually, appConstants.iapActivityClass)
            startActivityForResult(intent, 3813)
            // Returns before inserting, so no message is set and the activity stays open.
            return
        }
    }

    val collectible = database.insertNewCollectible()
    if (collectible != null) {
        currentCollectible = collectible
        currentCollectible?.setDirty(true)
        saveCurrentEdits()

        viewModel.lastAddedCollectibleID = collectible.id
        currentCollectible?.let {
            // The subcollection is assigned after the earlier save, so the saveCollectibleChanges
            // call below is what writes it.
            it.subCollection = database.helper.getSubCollectionForHash(prefs.currentCollectionHash)
        }
        database.helper.saveCollectibleChanges(collectible)
    }

    val msg: String = if (currentCollectible != null) {
        getNameForCollectible(currentCollectible!!) + " added"
    } else {
        "Error while adding " + appConstants.collNameLowerCaseForCount(1)
    }

    viewModel.snackBarMessage = msg
    AnalyticsHelper.logEvent("add_manually", null)
    saveActivityResult()
    finish()
}
