package com.renvinia.android.activity

/**
 * How the main screen moves to the state it is told to show; STATIC shows it in place, without a
 * transition.
 */
enum class AnimationDirection {
    STATIC
}
