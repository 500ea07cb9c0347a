/*
 * Pairs an integer id with an integer value in an immutable data holder.
 */
package com.renvinia.android.database

internal data class TempMostValuable(val id: Int, val value: Int)
