/*
 * Wraps one value of any type so that it can be written to a Parcel or serialized with Java
 * serialization.
 */
package com.renvinia.android.edit

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class UdfValue<DataType>(val value: DataType) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(value)
    }

    class Creator : Parcelable.Creator<UdfValue<*>?> {
        /**
         * Reads the value back with readValue, matching writeToParcel. The type argument is not
         * kept, so the result is UdfValue<Any?>.
         */
        override fun createFromParcel(parcel: Parcel) = UdfValue<Any?>(parcel.readValue(UdfValue::class.java.classLoader))
        override fun newArray(size: Int) = arrayOfNulls<UdfValue<*>>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UdfValue<*>?> = Creator()
    }
}
