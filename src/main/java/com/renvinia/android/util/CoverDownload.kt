package com.renvinia.android.util

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The outcome of downloading one cover: the temporary file holding it, or null when it could not
 * be fetched.
 */
class CoverDownload(val coverFile: File?)

/**
 * Downloads the image at url into a temporary file under the temp path, off the main thread.
 */
suspend fun downloadCover(url: String, filePathHelper: FilePathHelper): CoverDownload = withContext(Dispatchers.IO) {
    val file = try {
        CoverDownloader.downloadCover(url, filePathHelper, CoverDownloader.MAX_REDIRECTS)
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
    CoverDownload(file)
}
