/*
 * Looks up the collectible by id, derives its backdrop URL and passes that URL to the detail
 * view's backdrop.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.detailFragmentDidScroll(collectibleId: Int) {
    val helper = database.helper

    val collectible = helper.getCollectible(collectibleId)

    val url = getBackdropUrlForCollectible(collectible)
    updateDetailViewBackdrop(url)
}
