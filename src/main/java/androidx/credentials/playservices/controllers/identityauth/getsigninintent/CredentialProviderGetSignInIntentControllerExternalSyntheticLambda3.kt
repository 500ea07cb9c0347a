/*
 * Holds a sign-in-intent controller, a GetCredentialException and an integer id as a Runnable
 * that, when run, forwards the controller and exception to one of three static controller methods
 * chosen by the id.
 */
package androidx.credentials.playservices.controllers.identityauth.getsigninintent

import androidx.credentials.exceptions.GetCredentialException

/** Runs one of the controller's lambda bodies, chosen by the class id. */
public class CredentialProviderGetSignInIntentControllerExternalSyntheticLambda3(
    @JvmField val `f$0`: CredentialProviderGetSignInIntentController,
    @JvmField val `f$1`: GetCredentialException,
    @JvmField val `$r8$classId`: Int,
) : Runnable {
    override fun run() {
        val i = `$r8$classId`
        val e = `f$1`
        val controller = `f$0`
        // Ids 0 and 1 pick the first two methods; any other value, such as 2, runs the third.
        when (i) {
            0 -> CredentialProviderGetSignInIntentController.`$r8$lambda$75cMnGZobBgp8TqBJX_EmYRaSjg`(controller, e)
            1 -> CredentialProviderGetSignInIntentController.`$r8$lambda$5RPyhB3CzKio_gnyjjM7_vSpksQ`(controller, e)
            else -> CredentialProviderGetSignInIntentController.`$r8$lambda$kfFPq8IdHBtQMcnAjIoYcEQP6oI`(controller, e)
        }
    }
}
