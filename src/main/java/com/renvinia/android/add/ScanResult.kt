package com.renvinia.android.add

/**
 * One decoded barcode: its main code and, when one was read beside it, its add-on extension.
 */
data class ScanResult(val text: String, val extension: String?)
