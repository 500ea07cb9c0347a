/*
 * Holds a public-key-credential creation controller, a JSONException and an integer id as a
 * Runnable that, when run, hands the controller and exception to one of two static controller
 * methods.
 */
package androidx.credentials.playservices.controllers.identityauth.createpublickeycredential

import org.json.JSONException

/** Runs one of the controller's lambda bodies, chosen by the class id. */
public class CredentialProviderCreatePublicKeyCredentialControllerExternalSyntheticLambda0(
    @JvmField val `f$0`: CredentialProviderCreatePublicKeyCredentialController,
    @JvmField val `f$1`: JSONException,
    @JvmField val `$r8$classId`: Int,
) : Runnable {
    override fun run() {
        val i = `$r8$classId`
        val e = `f$1`
        val controller = `f$0`
        // Id 0 selects the first method; any other id, for example 1, selects the second.
        when (i) {
            0 -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$xG7aC36yEeU3rzUN41d2He3Ikvk`(controller, e)
            else -> CredentialProviderCreatePublicKeyCredentialController.`$r8$lambda$j844zYhrR_UMnzixbciHAsqwfRM`(controller, e)
        }
    }
}
