/*
 * Holds a begin-sign-in controller, a GetCredentialException and an integer id as a Runnable that,
 * when run, passes the controller and exception to one of three static controller methods and
 * returns nothing.
 */
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import androidx.credentials.exceptions.GetCredentialException

/** Runs one of the controller's lambda bodies, chosen by the class id. */
public class CredentialProviderBeginSignInControllerExternalSyntheticLambda5(
    @JvmField val `f$0`: CredentialProviderBeginSignInController,
    @JvmField val `f$1`: GetCredentialException,
    @JvmField val `$r8$classId`: Int,
) : Runnable {
    override fun run() {
        val i = `$r8$classId`
        val e = `f$1`
        val controller = `f$0`
        // Ids 0 and 1 each pick their own method; any other id, for example 2 or 7, falls through
        // to the third.
        when (i) {
            0 -> CredentialProviderBeginSignInController.`$r8$lambda$_b_lnp2JJ6BeraMH13F3mUAieEk`(controller, e)
            1 -> CredentialProviderBeginSignInController.`$r8$lambda$hxvlTH6p_6Q13m2wUQfJXWRStzQ`(controller, e)
            else -> CredentialProviderBeginSignInController.`$r8$lambda$FSqmH0toWBBnlIPbA1fgpx8SLdQ`(controller, e)
        }
    }
}
