package com.renvinia.android.service

/**
 * Outcome of reading UDF definitions from sync XML: the parsed value, or a message saying what
 * could not be read.
 */
sealed class UdfParseResult<out T> {
    class Success<out T>(val value: T) : UdfParseResult<T>()
    class Failure(val message: String) : UdfParseResult<Nothing>()
}
