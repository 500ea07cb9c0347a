/*
 * Overrides the options property so each read returns a newly constructed, unmodified options
 * object.
 */
package com.renvinia.android.quicksearch

class QuickSearchManagerBooks : QuickSearchManager() {
    override val quickSearchManagerOptions: QuickSearchManagerOptions
        get() {
            val options = QuickSearchManagerOptions()
            return options
        }
}
