/*
 * Holds one compile-time constant, CORE_DATA_REVISION, set to 3.
 */
package com.renvinia.android

class BookConstants {
    companion object {
        const val CORE_DATA_REVISION = 3
    }

}
