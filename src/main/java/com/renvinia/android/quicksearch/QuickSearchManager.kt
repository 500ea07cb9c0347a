package com.renvinia.android.quicksearch

/**
 * Base of the per-app quick search manager, which supplies the options a quick search runs with.
 */
abstract class QuickSearchManager {
    abstract val quickSearchManagerOptions: QuickSearchManagerOptions
}
