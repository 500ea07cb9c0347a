/*
 * Immutable pairing of an integer id with an integer value.
 */
package com.renvinia.android.database

internal data class BookValue(val id: Int, val value: Int)
