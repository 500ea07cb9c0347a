package com.renvinia.android.util

/**
 * Wraps a value sent through LiveData so that it is handled once: contentIfNotHandled gives the
 * value on the first read and null afterwards.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    val contentIfNotHandled: T?
        get() {
            if (hasBeenHandled) return null
            hasBeenHandled = true
            return content
        }
}
