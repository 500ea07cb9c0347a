/*
 * Holds a public-key-credential creation controller, any Throwable and an integer id as a Runnable
 * that passes the controller and throwable to one of two static controller methods.
 */
package androidx.credentials.playservices.controllers.identityauth.createpublickeycredential

/** Runs one of the controller's lambda bodies, chosen by the class id. */
public class CredentialProviderCreatePublicKeyCredentialControllerExternalSyntheticLambda2(
    @JvmField val `f$0`: CredentialProviderCreatePublicKeyCredentialController,
    @JvmField val `f$1`: Throwable,
    @JvmField val `$r8$classId`: Int,
) : Runnable {
    override fun run() {
        val i = `$r8$classId`
        val e = `f$1`
        val controller = `f$0`
        // Only id 0 reaches the first method; all other ids reach the second.
        when (i) {
            0 -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$VUqNJAznfCJ24r3aYgFf05ZDxj0`(controller, e)
            else -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$AeGo3nOtF54WcYicQlEAv_rOAcg`(controller, e)
        }
    }
}
