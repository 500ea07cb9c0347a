/*
 * When uploading a cover fails, this saves the collectible's changes through the database helper.
 */
package com.renvinia.android.service

import com.renvinia.android.entity.Collectible

internal suspend fun didReceiveErrorWhileUploadingCover(
  cloudSyncService: CloudSyncService,
  collectible: Collectible,
) {
  val helper = cloudSyncService.database.helper
  helper.saveCollectibleChanges(collectible, true, false)
}
