/*
 * Builds XML login and sign-up requests from caller data and posts them through QueryExecutor with
 * the default response parser. The results go to optional listeners. Login signals willLogin
 * before sending, and its response carries the username from the request. Sign-up adds an escaped
 * email element and, on a non-error reply, reads the username and password back from the reply.
 */
package com.renvinia.android.util

import android.content.Context
import com.ximpleware.NavException
import com.ximpleware.VTDNav
import org.apache.commons.lang3.StringEscapeUtils

object CLZAccountUtils {

    interface OnLoginListener {
        fun willLogin()
        fun didLogin(response : LoginResponse)
    }
    /**
     * The empty defaults let a caller override only the callback it needs.
     */
    abstract class OnLoginListenerImpl : OnLoginListener {
        override fun willLogin() {}
        override fun didLogin(response: LoginResponse) {}
    }

    fun login(context : Context, data : XMLQueryBuilder.XMLQueryBuilderVars, showProgress : Boolean, loginListener : OnLoginListener?) {

        loginListener?.willLogin()

        val queryBuilder = XMLQueryBuilder(data)
        val xml = queryBuilder.queryString()

        // The username given to LoginResponse comes from the request data, not from the server
        // reply.
        QueryExecutor.executeQuery(context, "https://validate.vendor.example/mobile/app", xml, QueryExecutor.QueryType.POST, showProgress, CLZResponse.DefaultParser()) { responseXML, queryResponse ->
            loginListener?.didLogin(LoginResponse(queryResponse, data.username))
        }
    }

    interface OnSignUpListener {
        fun didSignUp(clzUsername : String?, clzPassword : String?, clzResponse : LoginResponse)
    }

    fun signUp(context: Context, email: String, signUpData: XMLQueryBuilder.XMLQueryBuilderVars, showProgress: Boolean, signUpListener: OnSignUpListener?) {
        val queryBuilder = XMLQueryBuilder(signUpData)
        // Escaping keeps characters such as < or & in the email from breaking the XML payload.
        queryBuilder.appendToDataSection("<email>" + StringEscapeUtils.escapeXml10(email) + "</email>")
        val xml = queryBuilder.queryString()
        QueryExecutor.executeQuery(context, "https://validate.vendor.example/mobile/app", xml, QueryExecutor.QueryType.POST, showProgress, CLZResponse.DefaultParser()) { responseXML, queryResponse ->
            var clzPassword: String? = null
            var clzUsername: String? = null
            // Both values stay null on an error reply, on unreadable XML, on a missing data
            // element or on a navigation failure. The listener is still called in every one of
            // these cases.
            if (!queryResponse.isError) {
                val vn = VTDHelp.navigatorInRootForXMLString(responseXML)
                if (vn != null) {
                    try {
                        if (vn.toElement(VTDNav.FC, "data")) {
                            clzUsername = VTDHelp.textForTag(vn, "username")
                            clzPassword = VTDHelp.textForTag(vn, "password")
                        }
                    } catch (e: NavException) {
                        e.printStackTrace()
                    }
                }
            }
            // A null username becomes an empty string inside LoginResponse.
            val clzResponse = LoginResponse(queryResponse, clzUsername)
            signUpListener?.didSignUp(clzUsername, clzPassword, clzResponse)
        }
    }
}
