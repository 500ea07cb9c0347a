package com.renvinia.android.add

/**
 * An answer to a yes/no question that may also hold for all following questions.
 */
enum class Answer(val booleanValue: Boolean) {
    YES(true), YES_TO_ALL(true), NO(false), NO_TO_ALL(false)
}
