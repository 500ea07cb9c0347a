package com.renvinia.android.util

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Saves one serializable object to the file at filePath with Java serialization and reads it
 * back.
 */
class ObjectPersister<T>(private val filePath: String) {

    /**
     * The stored object, or null when the file is missing or cannot be read.
     */
    @Suppress("UNCHECKED_CAST")
    val fromFile: T?
        get() {
            val file = File(filePath)
            if (!file.exists()) {
                return null
            }
            return try {
                FileInputStream(file).use { ObjectInputStream(it).readObject() as T }
            } catch (e: Exception) {
                Log.e(LOG_TAG, "Could not read $filePath", e)
                null
            }
        }

    /**
     * Returns false when the object could not be written.
     */
    fun writeToFile(obj: T): Boolean {
        return try {
            File(filePath).parentFile?.mkdirs()
            FileOutputStream(filePath).use { ObjectOutputStream(it).run { writeObject(obj); flush() } }
            true
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Could not write $filePath", e)
            false
        }
    }

    companion object {
        private const val LOG_TAG = "ObjectPersister"
    }
}
