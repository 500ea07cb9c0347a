/*
 * Holds a public-key-credential creation controller, a CreateCredentialException and an integer id
 * as a Runnable that forwards the controller and exception to one of three static controller
 * methods, with the id alone deciding which.
 */
package androidx.credentials.playservices.controllers.identityauth.createpublickeycredential

import androidx.credentials.exceptions.CreateCredentialException

/** Runs one of the controller's lambda bodies, chosen by the class id. */
public class CredentialProviderCreatePublicKeyCredentialControllerExternalSyntheticLambda12(
    @JvmField val `f$0`: CredentialProviderCreatePublicKeyCredentialController,
    @JvmField val `f$1`: CreateCredentialException,
    @JvmField val `$r8$classId`: Int,
) : Runnable {
    override fun run() {
        val i = `$r8$classId`
        val e = `f$1`
        val controller = `f$0`
        // Ids 0 and 1 map to their own methods, and every other id, such as 2 or -1, runs the
        // third; the exception is passed unchanged in each case.
        when (i) {
            0 -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$hifV1KO6O5d6x10tHqihqNqiriQ`(controller, e)
            1 -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$V34xah0kXeEspVi57vwVreq9Wjw`(controller, e)
            else -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$bCd5Jy2AYJhGXNLDNqzJGx__OPo`(controller, e)
        }
    }
}
