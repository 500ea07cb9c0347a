/*
 * Holds a sign-in-intent controller, a GetCredentialException and an integer id as a () -> Any?
 * that, when invoked, passes the controller and exception to one of two static controller methods
 * and returns that method's result.
 */
package androidx.credentials.playservices.controllers.identityauth.getsigninintent

import androidx.credentials.exceptions.GetCredentialException

/** Runs one of the controller's lambda bodies, chosen by the class id. */
public class CredentialProviderGetSignInIntentControllerExternalSyntheticLambda2(
    @JvmField val `f$0`: CredentialProviderGetSignInIntentController,
    @JvmField val `f$1`: GetCredentialException,
    @JvmField val `$r8$classId`: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val i = `$r8$classId`
        val e = `f$1`
        val controller = `f$0`
        // Only id 0 takes the first branch; every other id takes the else branch.
        return when (i) {
            0 -> CredentialProviderGetSignInIntentController.`$r8$lambda$vmSIjKvCYXLOA_Edstl3SfT4_g8`(controller, e)
            else -> CredentialProviderGetSignInIntentController.`$r8$lambda$bXb9Ndeg5lBtq_ddAQf_UODs8ts`(controller, e)
        }
    }
}
