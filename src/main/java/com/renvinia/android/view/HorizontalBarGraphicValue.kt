package com.renvinia.android.view

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from the three constructor properties.
 */
@Parcelize
data class HorizontalBarGraphicValue(
    val value: Int,
    val valueDisplay: String,
    val title: String,
): Parcelable
