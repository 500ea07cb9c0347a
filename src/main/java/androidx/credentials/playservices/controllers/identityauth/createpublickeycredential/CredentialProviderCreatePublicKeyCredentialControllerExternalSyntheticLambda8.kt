/*
 * Holds a public-key-credential creation controller, a CreateCredentialException and an integer id
 * as a () -> Any? whose invocation calls one of two static controller methods with that pair and
 * returns whatever the chosen method returns.
 */
package androidx.credentials.playservices.controllers.identityauth.createpublickeycredential

import androidx.credentials.exceptions.CreateCredentialException

/** Runs one of the controller's lambda bodies, chosen by the class id. */
public class CredentialProviderCreatePublicKeyCredentialControllerExternalSyntheticLambda8(
    @JvmField val `f$0`: CredentialProviderCreatePublicKeyCredentialController,
    @JvmField val `f$1`: CreateCredentialException,
    @JvmField val `$r8$classId`: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val i = `$r8$classId`
        val e = `f$1`
        val controller = `f$0`
        // Id 0 picks the first method; any other id, for example 1, picks the second.
        return when (i) {
            0 -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$1xal5EcOrqxKwSMl2tXgYESvv4g`(controller, e)
            else -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$iKFfRkDUQzn61dV_PjEc3lKL3iA`(controller, e)
        }
    }
}
