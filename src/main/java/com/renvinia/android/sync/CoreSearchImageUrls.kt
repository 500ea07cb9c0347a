package com.renvinia.android.sync

/**
 * Image URLs read from a core data element by CoverDownloadDelegate.parseCoverUrls. Missing URLs
 * are empty strings; frontCoverTimestamp is the modified attribute of the front cover, 0 when
 * absent.
 */
class CoreSearchImageUrls(
    val frontCoverUrl: String,
    val posterUrl: String,
    val backdropUrl: String,
    val largeBackdropUrl: String,
    val mediumBackdropUrl: String,
    val previewArtUrl: String,
    val backCoverUrl: String,
    val frontCoverTimestamp: Long
)
