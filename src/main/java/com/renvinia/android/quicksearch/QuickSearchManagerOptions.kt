package com.renvinia.android.quicksearch

/**
 * Settings for one quick search. Subclasses per app add their own.
 */
open class QuickSearchManagerOptions
