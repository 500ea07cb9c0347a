package com.renvinia.android.util

import com.renvinia.android.edit.UdfValue
import java.io.Serializable

/**
 * The pre-fill value of one custom field, keyed by the field definition's uuid.
 */
data class UdfPrefillValue(val udfId: String, val udfValue: UdfValue<*>) : Serializable
