package com.renvinia.android.util

import android.webkit.MimeTypeMap

/**
 * Mime types of local files, from their extension.
 */
object MimeUtil {
    /**
     * "image/jpeg" for "cover.jpg"; null when the path has no known extension.
     */
    @JvmStatic
    fun getMimeTypeForFilePath(filePath: String): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(filePath).ifEmpty { filePath.substringAfterLast('.', "") }
        if (extension.isEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
    }
}
