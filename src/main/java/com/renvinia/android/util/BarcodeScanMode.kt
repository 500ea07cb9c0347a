package com.renvinia.android.util

/**
 * How the barcode scanner handles a scan: QUEUE collects scans in a list to add later, SINGLE
 * shows the result of each scan at once. The id is what the preferences store. New installs start
 * in SINGLE; users of versions up to 1000025 are moved to QUEUE, the older behaviour.
 */
enum class BarcodeScanMode(val id: Int) {
    QUEUE(0),
    SINGLE(1);

    companion object {
        @JvmField
        val DEFAULT: BarcodeScanMode = SINGLE
    }
}
