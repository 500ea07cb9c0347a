package com.renvinia.android.enums

/**
 * Which collection statuses a count covers; ALL covers every status.
 */
enum class CollectionStatusFilter {
	ALL
}
