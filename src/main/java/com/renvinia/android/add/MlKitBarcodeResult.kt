/*
 * Holds one decoded barcode value and where it was found.
 */
package com.renvinia.android.add

import android.graphics.Rect

data class MlKitBarcodeResult(val barcode: String, val boundingBox: Rect?)
