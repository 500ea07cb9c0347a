/*
 * Holds recognised text and the optional region it covers.
 */
package com.renvinia.android.add

import android.graphics.Rect

data class OcrResult(val scanned: String, val boundingBox: Rect?)
