/*
 * Reports whether a response failed and whether it was partial.
 */
package com.renvinia.android.add

data class IsPartialResponse(
    val isError: Boolean,
    val isPartial: Boolean,
)
