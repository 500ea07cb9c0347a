package com.renvinia.android

/**
 * Which images an update from XML actually set, one flag per cover type.
 */
data class ImageUpdateResult(
    val didSetFrontCover: Boolean,
    val didSetBackCover: Boolean,
    val didSetBackdrop: Boolean,
    val didSetBoxSetFrontCover: Boolean,
    val didSetBoxSetBackCover: Boolean
)
