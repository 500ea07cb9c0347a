package com.renvinia.android.activity

/**
 * What kind of reply a server response is, read from its code. UserError covers the replies
 * about the user's account; InvalidRights and InvalidLoginError are its two known cases.
 */
sealed class ResponseType {
    companion object {
        @JvmStatic
        fun forCode(isError: Boolean, code: Int): ResponseType {
            if (!isError) return NoError
            return when (code) {
                102, 105 -> InvalidRights
                104, 401 -> InvalidLoginError
                103 -> UserError()
                else -> OtherError
            }
        }
    }
}

object NoError : ResponseType()

object OtherError : ResponseType()

open class UserError : ResponseType()

object InvalidRights : UserError()

object InvalidLoginError : UserError()
