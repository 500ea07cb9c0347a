package com.renvinia.android.util

/**
 * True when the two values differ, where null and an empty string count as the same (no value).
 */
fun <T> notEqualsIgnoreNull(a: T?, b: T?): Boolean {
    val first = if (a is String && a.isEmpty()) null else a
    val second = if (b is String && b.isEmpty()) null else b
    return first != second
}

@JvmName("notEqualsIgnoreNullTo")
fun <T> T?.notEqualsIgnoreNull(other: T?): Boolean = notEqualsIgnoreNull(this, other)
