package com.renvinia.android.sorting

/**
 * How text sorts treat titles and names: when a flag is set, the plain title or display name is
 * compared instead of the sort title or sort name.
 */
data class SortSettings(val ignoreSortTitles: Boolean, val ignoreSortNames: Boolean)
