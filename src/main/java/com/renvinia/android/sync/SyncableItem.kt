package com.renvinia.android.sync

import com.renvinia.android.util.FilePathHelper

/**
 * A local item that cloud sync uploads and matches with the server's items by GUID.
 */
interface SyncableItem {
    fun getGUID(): String?

    /**
     * A short text for the sync log.
     */
    fun getDisplayString(): String?

    /**
     * True while the item has local changes the server does not have yet.
     */
    fun isDirty(): Boolean

    fun syncableItemIsLinked(): Boolean

    /**
     * The item element sent to the server.
     */
    suspend fun getCloudV2XML(filePathHelper: FilePathHelper): String?

    fun getCloudV2CoverPath(): String?

    fun getCloudV2BackCoverPath(): String?

    fun getCloudV2HasCustomCover(): Boolean

    fun getCloudV2HasCustomBackCover(): Boolean

    val cloudV2HasCustomBoxSetCover: Boolean

    val cloudV2HasCustomBoxSetBackCover: Boolean
}
