/*
 * Decides whether a collectible field or cover should be overwritten by incoming data, given the
 * update source and a user setting. Setting ids map back through settingForId, which falls back to
 * UPDATE_IF_EMPTY. Each typed shouldUpdate overload reduces its value to an emptiness flag and
 * then defers to the Boolean version.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.Collectible.UpdateFromCoreType
import java.io.File
import java.math.BigDecimal

enum class CoreUpdateSetting(val id: Int, val title: String) {
    UPDATE_IF_EMPTY(2, "Update if empty"),
    REPLACE(3, "Replace");

    companion object {
        val ordered = listOf(UPDATE_IF_EMPTY, REPLACE)

        val default = UPDATE_IF_EMPTY

        /**
         * An unknown id, such as 1, yields UPDATE_IF_EMPTY rather than failing.
         */
        fun settingForId(id: Int): CoreUpdateSetting = ordered.firstOrNull { it.id == id } ?: default

        @JvmStatic
        fun shouldUpdate(updateType: UpdateFromCoreType, setting: CoreUpdateSetting, isEmpty: Boolean): Boolean = when (updateType) {
            // Adds only fill empty fields, whatever the setting. For example, ADD_FROM_SYNC with
            // REPLACE and a non-empty value returns false.
            UpdateFromCoreType.ADD_FROM_CORE, UpdateFromCoreType.ADD_FROM_SYNC -> isEmpty
            UpdateFromCoreType.UPDATE_FROM_CORE -> setting == REPLACE || (setting == UPDATE_IF_EMPTY && isEmpty)
        }

        @JvmStatic
        fun shouldUpdateCover(setting: CoreUpdateSetting, coverFilename: String?): Boolean {
            // A cover counts as present only if the file actually exists
            val hasCover = coverFilename != null && coverFilename.isBlank().not() && File(coverFilename).exists()

            return setting == REPLACE || (setting == UPDATE_IF_EMPTY && !hasCover)
        }

        @JvmStatic
        fun shouldUpdate(updateType: UpdateFromCoreType, setting: CoreUpdateSetting, string: String?): Boolean = shouldUpdate(
            updateType,
            setting,
            string == null || string.isBlank(),
        )

        /**
         * Zero counts as empty.
         */
        @JvmStatic
        fun shouldUpdate(updateType: UpdateFromCoreType, setting: CoreUpdateSetting, value: Int): Boolean = shouldUpdate(updateType, setting, value == 0)

        @JvmStatic
        fun shouldUpdate(updateType: UpdateFromCoreType, setting: CoreUpdateSetting, value: BigDecimal?): Boolean {
            // signum ignores scale, so 0.00 also counts as empty.
            val isEmpty = (value == null || value.signum() == 0)

            return shouldUpdate(updateType, setting, isEmpty)
        }
    }
}
