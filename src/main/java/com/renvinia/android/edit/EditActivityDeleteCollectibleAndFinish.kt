/*
 * Passes the ID to addToDeleted and then deleteCollectible, and finishes the activity only after
 * both calls return.
 */
package com.renvinia.android.edit

internal suspend fun EditActivity.deleteCollectibleAndFinish(collectibleID: Int) {
    database.helper.apply {
        addToDeleted(collectibleID)
        deleteCollectible(collectibleID)
    }

    finish()
}
