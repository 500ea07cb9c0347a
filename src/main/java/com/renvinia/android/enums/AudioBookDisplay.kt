/*
 * Formats a play time in minutes in one of three styles, each tagged with a numeric id. fromId
 * maps a stored id back to its style and falls back to HH_MM for any unknown id.
 */
package com.renvinia.android.enums

enum class AudioBookDisplay(val id: Int, val displayName: String) {
    HH_MM(0, "HH:MM (01:12)"),
    MINUTES(1, "Minutes (85min)"),
    HOURS_AND_MINUTES(2, "hours and minutes (1h 12min)");

    fun getDisplayString(playTime: Int): String {
        when (this) {
            AudioBookDisplay.HH_MM -> {
                // For 85 minutes this gives h = 1 and m = 25, printed as 01:25.
                val h = playTime / 60
                val m = playTime % 60
                return "%02d:%02d".format(h, m)
            }
            MINUTES -> {
                return "%dmin".format(playTime)
            }
            HOURS_AND_MINUTES -> {
                val h = playTime / 60
                val m = playTime % 60
                return "%dh %dmin".format(h, m)
            }
        }
    }

    companion object {
        private val idMap = AudioBookDisplay.values().associateBy { it.id }

        fun fromId(id: Int): AudioBookDisplay {
            return idMap[id] ?: HH_MM
        }
    }
        }
