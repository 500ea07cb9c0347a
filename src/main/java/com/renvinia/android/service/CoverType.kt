package com.renvinia.android.service

/**
 * The kinds of image a cover request can fetch. The cover queue stores a type by its name.
 */
enum class CoverType {
    FRONT,
    BACK,
    BACKDROP,
    BOX_SET_FRONT,
    BOX_SET_BACK;

    companion object {
        /**
         * Throws IllegalArgumentException for a name that is not a constant's name.
         */
        @JvmStatic
        fun fromName(name: String): CoverType = valueOf(name)
    }
}
