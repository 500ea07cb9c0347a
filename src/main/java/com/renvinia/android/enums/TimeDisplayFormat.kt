/*
 * Formats a minute count in one of three styles, chosen by stored id.
 */
package com.renvinia.android.enums

enum class TimeDisplayFormat(val id: Int, val displayName: String) {
	HH_MM(0, "HH:MM (01:12)"),
	MINUTES(1, "Minutes (85min)"),
	HOURS_AND_MINUTES(2, "Hours and minutes (1h 12min)");

	/**
	 * For 72 minutes, HH_MM gives 01:12, MINUTES gives 72min, and HOURS_AND_MINUTES gives 1h
	 * 12min. The last style drops a zero part, so 60 gives 1h and 0 gives 0min.
	 */
	fun getDisplayString(totalMins: Int): String {
		when (this) {
			HH_MM -> {
				val hours = totalMins / 60
				val mins = totalMins % 60

				return String.format("%02d:%02d", hours, mins)
			}
			MINUTES -> {
				return String.format("%dmin", totalMins)
			}
			HOURS_AND_MINUTES -> {
				val hours = totalMins / 60
				val mins = totalMins % 60

				if (hours > 0 && mins > 0) {
					return String.format("%dh %dmin", hours, mins)
				} else if (hours > 0) {
					return String.format("%dh", hours)
				} else {
					return String.format("%dmin", mins)
				}
			}
		}
	}

	companion object {
		private val idMap = entries.associateBy { it.id }

		@JvmStatic
		fun fromId(id: Int): TimeDisplayFormat {
			// Unknown ids fall back to HH_MM.
			return idMap[id] ?: HH_MM
		}
	}
}
