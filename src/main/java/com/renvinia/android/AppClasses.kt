package com.renvinia.android

import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.activity.PreMaintenanceActivity

/**
 * The activity classes that the shared code starts; each app points them at its own versions.
 */
abstract class AppClasses {
    abstract val mainLayoutActivityClass: Class<out MainLayoutActivity?>

    abstract val preMaintenanceActivity: Class<out PreMaintenanceActivity?>
}
