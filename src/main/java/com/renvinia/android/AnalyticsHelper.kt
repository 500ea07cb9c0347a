package com.renvinia.android

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends events and user properties to Firebase Analytics. Calls made before configure are
 * dropped.
 */
object AnalyticsHelper {
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Debug builds do not collect.
     */
    @JvmStatic
    fun configure(application: Application, debug: Boolean) {
        val analytics = FirebaseAnalytics.getInstance(application)
        analytics.setAnalyticsCollectionEnabled(!debug)
        firebaseAnalytics = analytics
    }

    @JvmStatic
    fun logEvent(name: String, params: Bundle?) {
        firebaseAnalytics?.logEvent(name, params)
    }

    /**
     * A null value clears the property.
     */
    @JvmStatic
    fun setUserProperty(name: String, value: String?) {
        firebaseAnalytics?.setUserProperty(name, value)
    }

    @JvmStatic
    fun logScreenViewEvent(screenName: String, screenClass: Class<*>) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass.simpleName)
        logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }
}
