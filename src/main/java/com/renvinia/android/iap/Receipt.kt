package com.renvinia.android.iap

/**
 * A Play Store purchase as it is sent to the servers: its JSON and its signature.
 */
data class Receipt(val originalJson: String, val signature: String)
