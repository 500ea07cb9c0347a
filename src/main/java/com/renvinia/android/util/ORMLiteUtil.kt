package com.renvinia.android.util

/**
 * Helpers for raw SQL passed to ORMLite query builders.
 */
object ORMLiteUtil {

    /**
     * A column qualified by its table: append("author", "id") gives "author.id".
     */
    @JvmStatic
    fun append(tableName: String, columnName: String): String {
        return "$tableName.$columnName"
    }
}
