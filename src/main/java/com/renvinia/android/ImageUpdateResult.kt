package com.renvinia.android

/**
 * Which images an update from XML actually set, one flag per cover type.
 */
data class ImageUpdateResult(
    val didSetFrontCover: Boolean,
    val didSetBackCover: Boolean,
    val didSetBackdrop: Boolean,
    val didSetBoxSetFrontCover: Boolean,
    val didSetBoxSetBackCover: Boolean,
    /** A preview cover was replaced by a full front cover; collectibles without preview covers leave it false. */
    val previewUpdatedToFrontCover: Boolean = false
) {
    fun somethingUpdated(): Boolean = didSetFrontCover || didSetBackCover || didSetBackdrop || didSetBoxSetFrontCover || didSetBoxSetBackCover
}
