/*
 * Wraps a server response together with an account username, storing a null username as an empty
 * string.
 */
package com.renvinia.android.util

class LoginResponse(isError: Boolean, responseCode: Int, responseMessage: String?, val clzUsername: String) : CLZResponse(isError, responseCode, responseMessage) {
    companion object {
        const val INVALID_LOGIN_CODE = 12
    }

    constructor(response: CLZResponse, clzUsername : String?) : this(response.isError, response.responseCode, response.responseMessage, clzUsername ?: "")

    /**
     * This is true only when responseCode is exactly 12.
     */
    val isInvalidLogin: Boolean
        get() = responseCode == INVALID_LOGIN_CODE
}
