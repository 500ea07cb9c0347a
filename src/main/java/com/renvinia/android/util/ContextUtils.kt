package com.renvinia.android.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.renvinia.VersionNumber

/**
 * App and device facts read from a Context.
 */
object ContextUtils {
    /**
     * The device class sent with server queries.
     */
    enum class DeviceSize(val xmlString: String) {
        PHONE("phone"),
        TABLET("tablet")
    }

    /**
     * The version name cut to its first three numbers, such as "11.1.3"; null without a context
     * or when the package cannot be read.
     */
    @JvmStatic
    fun threeNumberAppVersionString(context: Context?): String? {
        if (context == null) return null
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return null
        return VersionNumber(versionName).toString()
    }

    /**
     * 0 when the package cannot be read.
     */
    @JvmStatic
    fun getLongVersionCode(context: Context): Long {
        return try {
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    /**
     * Tablet when the smallest screen width is at least 600 dp.
     */
    @JvmStatic
    fun getDeviceSizeForContext(context: Context?): DeviceSize {
        val smallestWidthDp = context?.resources?.configuration?.smallestScreenWidthDp ?: 0
        return if (smallestWidthDp >= 600) DeviceSize.TABLET else DeviceSize.PHONE
    }

    /**
     * Scanning needs a camera.
     */
    @JvmStatic
    fun canScanBarcodes(context: Context?): Boolean {
        if (context == null) return false
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }
}
