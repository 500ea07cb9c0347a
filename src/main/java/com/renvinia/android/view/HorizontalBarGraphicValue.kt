/*
 * Holds one bar's number together with its display text and title, in a form that can be passed
 * through a Parcel.
 */
package com.renvinia.android.view

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable by hand: the three constructor properties are written and read back in order.
 */
data class HorizontalBarGraphicValue(
    val value: Int,
    val valueDisplay: String,
    val title: String,
): Parcelable {
    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(value)
        dest.writeString(valueDisplay)
        dest.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HorizontalBarGraphicValue> = object : Parcelable.Creator<HorizontalBarGraphicValue> {
            // Reads the int first and then the two strings, matching the write order; a null
            // string throws at the !!.
            override fun createFromParcel(source: Parcel) = HorizontalBarGraphicValue(source.readInt(), source.readString()!!, source.readString()!!)

            override fun newArray(size: Int): Array<HorizontalBarGraphicValue?> = arrayOfNulls(size)
        }
    }
}
