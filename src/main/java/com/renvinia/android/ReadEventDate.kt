/*
 * Two kinds of read-event date, each with a stable numeric id and a label.
 */
package com.renvinia.android

enum class ReadEventDate(val id: Int, displayName: String) {

    START(0, "Start Date"),
    END(1, "End Date");

    val displayName: String

    companion object {

        private val idMap: Map<Int, ReadEventDate> = values().associateBy { it.id }

        /**
         * Unknown ids fall back to START, so fromId(7) gives START.
         */
        fun fromId(id: Int): ReadEventDate {
            return idMap[id] ?: START
        }
    }

    init {
        this.displayName = displayName
    }
}
