package com.renvinia

import com.squareup.picasso.Picasso

/**
 * The app class installs Picasso's process-wide singleton in onCreate, which Android runs once per
 * process; Robolectric creates the app again for each test in one JVM, so each test clears it after.
 */
fun clearPicassoSingleton() {
    Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
}
