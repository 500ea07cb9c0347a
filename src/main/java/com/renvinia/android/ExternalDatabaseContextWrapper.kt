package com.renvinia.android

import android.content.Context
import android.content.ContextWrapper
import java.io.File

/**
 * A context whose database files live in the app's external files folder, where older versions
 * kept the database.
 */
class ExternalDatabaseContextWrapper(base: Context) : ContextWrapper(base) {
    /**
     * Falls back to the internal path when external storage is unavailable.
     */
    override fun getDatabasePath(name: String): File {
        val externalFilesDir = getExternalFilesDir(null) ?: return super.getDatabasePath(name)
        return File(externalFilesDir, name)
    }
}
