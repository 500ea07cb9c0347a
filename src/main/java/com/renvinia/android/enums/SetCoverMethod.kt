package com.renvinia.android.enums

/**
 * How a cover image file is taken over: COPY leaves the source file in place, MOVE removes it.
 */
enum class SetCoverMethod {
	COPY,
	MOVE
}
