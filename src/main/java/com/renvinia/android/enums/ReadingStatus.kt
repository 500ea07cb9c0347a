/*
 * Maps reading states to numeric ids and labels; both lookups fall back to NO_STATUS rather than
 * failing.
 */
package com.renvinia.android.enums

enum class ReadingStatus(val id: Int, val displayName: String) {
	NO_STATUS(0, "No Status"),
	READING(1, "Reading"),
	FINISHED(2, "Finished"),
	DROPPED(3, "Dropped");

	companion object {
		private val idMap = entries.associateBy { it.id }

		fun fromId(id: Int): ReadingStatus {
			return idMap[id] ?: NO_STATUS
		}

		private val nameMap = entries.associateBy { it.name }

		/**
		 * Matches the constant name, such as READING, not the display label.
		 */
		fun fromName(name: String?): ReadingStatus {
			return nameMap[name] ?: NO_STATUS
		}
	}
}
