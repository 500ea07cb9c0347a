/*
 * Holds a calendar date as three integers that can pass through a Parcel or Java serialization.
 */
package com.renvinia.android

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

@JvmRecord
data class SimpleDate(
    val year: Int,
    val month: Int,
    val day: Int
) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the year is checked, so EMPTY (year 0) is invalid, while a month of 0 or a day of 40
     * still passes.
     */
    fun hasValidDate(): Boolean = year > 0

    fun isSameDate(year: Int, month: Int, day: Int): Boolean {
        return this.year == year && this.month == month && this.day == day
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(year)
        dest.writeInt(month)
        dest.writeInt(day)
    }

    companion object {
        val EMPTY: SimpleDate = SimpleDate(0, 0, 0)

        @JvmField
        val CREATOR: Parcelable.Creator<SimpleDate> = object : Parcelable.Creator<SimpleDate> {
            override fun createFromParcel(source: Parcel): SimpleDate {
                // Kotlin evaluates arguments left to right, so the reads follow writeToParcel's
                // year, month, day order; changing either side alone would swap the fields.
                return SimpleDate(source.readInt(), source.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<SimpleDate?> {
                return arrayOfNulls(size)
            }
        }
    }
}
