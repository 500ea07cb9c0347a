/*
 * Holds a begin-sign-in controller, a GetCredentialException and an integer id, and when invoked
 * passes the controller and exception to one of two static controller methods, returning that
 * method's result.
 */
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import androidx.credentials.exceptions.GetCredentialException

/** Runs one of the controller's lambda bodies, chosen by the class id. */
public class CredentialProviderBeginSignInControllerExternalSyntheticLambda4(
    @JvmField val `f$0`: CredentialProviderBeginSignInController,
    @JvmField val `f$1`: GetCredentialException,
    @JvmField val `$r8$classId`: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val i = `$r8$classId`
        val e = `f$1`
        val controller = `f$0`
        // Only id 0 picks the first method; every other id, such as 1 or -3, takes the else
        // branch.
        return when (i) {
            0 -> CredentialProviderBeginSignInController.`$r8$lambda$eTZAmLqkj1qZUxDjGlpLTelvv2c`(controller, e)
            else -> CredentialProviderBeginSignInController.`$r8$lambda$44MsiZlR_CUjGNnZfLkOd0Hys3k`(controller, e)
        }
    }
}
