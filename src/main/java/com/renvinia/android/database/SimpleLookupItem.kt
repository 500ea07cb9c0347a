/*
 * Immutable display name with an optional sort name that can cross Android Parcels or Java
 * serialization. writeToParcel and Creator must handle the two strings in the same order.
 */
package com.renvinia.android.database

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class SimpleLookupItem(val displayName: String, val sortName: String? = null) : Parcelable, Serializable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        dest.writeString(sortName)
    }

    class Creator : Parcelable.Creator<SimpleLookupItem> {
        override fun createFromParcel(source: Parcel): SimpleLookupItem {
            // displayName is read first and asserted non-null, so a parcel holding null there
            // throws NullPointerException.
            return SimpleLookupItem(source.readString()!!, source.readString())
        }

        override fun newArray(size: Int): Array<SimpleLookupItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleLookupItem> = Creator()
    }
}
