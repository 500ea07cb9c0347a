package com.renvinia.android.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Writes cover images in the size the app keeps them.
 */
object SaveImage {
    private const val JPEG_QUALITY = 90

    /**
     * Decodes the image file, scales it down to fit within maxWidth × maxHeight (keeping its
     * proportions, never enlarging it) and writes it as a JPEG to destinationPath, replacing any
     * file there. Returns false when the source cannot be decoded or the result cannot be written.
     */
    @JvmStatic
    fun setImage(source: File, destinationPath: String, maxWidth: Int, maxHeight: Int): Boolean {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(source.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false
        }

        // Decode at the largest power-of-two reduction that still leaves at least the target size.
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        val decoded = BitmapFactory.decodeFile(source.absolutePath, options) ?: return false

        val scale = minOf(1.0, maxWidth.toDouble() / decoded.width, maxHeight.toDouble() / decoded.height)
        val bitmap = if (scale < 1.0) {
            val width = maxOf(1, Math.round(decoded.width * scale).toInt())
            val height = maxOf(1, Math.round(decoded.height * scale).toInt())
            Bitmap.createScaledBitmap(decoded, width, height, true)
        } else {
            decoded
        }

        val destination = File(destinationPath)
        destination.parentFile?.mkdirs()
        return try {
            FileOutputStream(destination).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            if (bitmap !== decoded) {
                bitmap.recycle()
            }
            decoded.recycle()
        }
    }
}
