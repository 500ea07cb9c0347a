/*
 * Points the shared app-class lookups at the book screens: the main layout resolves to MainBooks
 * and the pre-maintenance step resolves to PreMaintenanceActivityBooks.
 */
package com.renvinia.android

import com.renvinia.android.activity.MainBooks
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.activity.PreMaintenanceActivity
import com.renvinia.android.activity.PreMaintenanceActivityBooks

class AppClassesBooks : AppClasses() {
    override val mainLayoutActivityClass: Class<out MainLayoutActivity?>
        get() = MainBooks::class.java

    override val preMaintenanceActivity: Class<out PreMaintenanceActivity?>
        get() = PreMaintenanceActivityBooks::class.java
}
