package com.renvinia.android

import com.renvinia.android.util.CLZResponse

/**
 * The outcome of a server request: the data read from the reply, or an error message.
 */
sealed class NetworkResult<out T> {
    class Success<out T>(val data: T) : NetworkResult<T>()

    class Error(val message: String?) : NetworkResult<Nothing>() {
        /** Carries the message of an error response. */
        constructor(response: CLZResponse) : this(response.responseMessage)
    }
}
