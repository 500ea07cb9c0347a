/*
 * Holds only a public-key-credential creation controller and an integer id as a Runnable that,
 * when run, calls one of two static controller methods with the controller as the sole argument.
 */
package androidx.credentials.playservices.controllers.identityauth.createpublickeycredential

/** Runs one of the controller's lambda bodies, chosen by the class id. */
public class CredentialProviderCreatePublicKeyCredentialControllerExternalSyntheticLambda7(
    @JvmField val `f$0`: CredentialProviderCreatePublicKeyCredentialController,
    @JvmField val `$r8$classId`: Int,
) : Runnable {
    override fun run() {
        val i = `$r8$classId`
        val controller = `f$0`
        // Id 0 runs the first method, and any other id runs the second.
        when (i) {
            0 -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$h1ZWD_XzS4_A2cK0LC8hIyymuW0`(controller)
            else -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$pPG6tl2TOCJ1aQHZ_L9_lkML7nc`(controller)
        }
    }
}
