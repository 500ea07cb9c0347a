package com.renvinia

import com.google.mlkit.common.sdkinternal.MlKitContext
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.squareup.picasso.Picasso

/**
 * Android starts a new process for the app, so process-wide singletons start empty: Picasso's,
 * which the app class installs in onCreate, ORMLite's shared database helper and ML Kit's context. Robolectric runs
 * every test in one JVM, so each test ends them as the end of the process would. The old helper is
 * left open, not closed: work that the ended test started in the background may still read it.
 */
fun resetProcessSingletons() {
    Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    OpenHelperManager.setHelper(null)
    MlKitContext::class.java.declaredFields.first { it.type == MlKitContext::class.java }.apply { isAccessible = true }.set(null, null)
}
