/*
 * Publishes, as LiveData, the rotation in degrees between the camera sensor and the device's
 * current physical orientation. The orientation listener runs only while the LiveData has active
 * observers. It sorts the raw angle into one of four surface rotations and posts a new value only
 * when the computed rotation differs from the current one.
 */
package com.renvinia.android.camera2

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.view.OrientationEventListener
import android.view.Surface

import androidx.lifecycle.LiveData

class OrientationLiveData(context: Context, characteristics: CameraCharacteristics) : LiveData<Int>() {

    private val listener = object : OrientationEventListener(context.applicationContext) {
        override fun onOrientationChanged(orientation: Int) {
            // Each rotation covers 90 degrees centred on its angle; values outside 46–315,
            // including the listener's unknown-orientation value, count as ROTATION_0.
            val rotation = when(orientation) {
                in 46 .. 135 -> Surface.ROTATION_90
                in 136 .. 225 -> Surface.ROTATION_180
                in 226 .. 315 -> Surface.ROTATION_270
                else -> Surface.ROTATION_0
            }

            val relative = computeRelativeRotation(characteristics, rotation)

            if (relative != value) {
                postValue(relative)
            }
        }
    }

    override fun onActive() {
        listener.enable()
    }

    override fun onInactive() {
        listener.disable()
    }

    private companion object {
        @JvmStatic
        fun computeRelativeRotation(characteristics: CameraCharacteristics, surfaceRotation: Int): Int {
            val sensorOrientationDegrees = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!

            val deviceOrientationDegrees = when (surfaceRotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }

            // Front lenses add the device angle and back lenses subtract it. Example: back sensor
            // 90 with device rotation 90 gives (90 + 90 + 360) % 360 = 180.
            val sign = if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) 1 else -1

            // Adding 360 before % keeps the result in 0–359 when the difference is negative.
            return (sensorOrientationDegrees - (deviceOrientationDegrees * sign) + 360) % 360
        }
    }
}
