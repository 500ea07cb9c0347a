/*
 * Shows a welcome screen, built in code, with two buttons: one starts free mode and one opens the
 * subscription screen. onCreate takes the IAP helper, prefs and constants from the application
 * instance, and the free-mode handler reads them later. Free mode shows a loading dialog, sends a
 * start_freemode query in a coroutine and reads a token from the reply. On success it stores the
 * token, fetches the license and closes; on failure it hides the dialog and shows an error.
 */
package com.renvinia.android.freemode

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.XMLQueryBuilder
import com.renvinia.android.util.XMLQueryBuilder.XMLQueryBuilderVars
import kotlinx.coroutines.launch

/**
 * Welcome screen: lets a new user start the app in free mode (limited to
 * AppConstants.freeModeMaxCollectibles) or go to the subscription screen. Free mode starts only
 * when the licence server hands out a free-mode token; the token is then stored in Prefs and the
 * license is fetched again.
 */
abstract class WelcomeActivity : DialogWhenLargeActivity() {

    /**
     * Shown under the title; each concrete subclass supplies it.
     */
    abstract val easilyCatalogText: String

    /**
     * Set at the start of onCreate, so nothing may read them before onCreate runs.
     */
    private lateinit var iapHelper: IapHelper
    private lateinit var prefs: Prefs
    private lateinit var appConstants: AppConstants

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fetched before super.onCreate, so they are already set while the base class's onCreate
        // runs.
        iapHelper = CLZApplication.instance.iapHelper
        prefs = CLZApplication.instance.prefs
        appConstants = CLZApplication.instance.appConstants

        super.onCreate(savedInstanceState)

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL

        val titleTextView = TextView(this)
        titleTextView.text = "Welcome to " + appConstants.appPrettyName + "!"
        layout.addView(titleTextView)

        val easilyCatalogTextView = TextView(this)
        easilyCatalogTextView.text = easilyCatalogText
        layout.addView(easilyCatalogTextView)

        val startFreeModeButton = Button(this)
        // With a limit of 50 and a plural name of Comics, this reads "Try it for free (up to 50
        // comics)".
        startFreeModeButton.text = "Try it for free (up to " + appConstants.freeModeMaxCollectibles + " " + appConstants.collectibleNamePlural.lowercase() + ")"
        startFreeModeButton.setOnClickListener { startFreeMode() }
        layout.addView(startFreeModeButton)

        val subscribeButton = Button(this)
        subscribeButton.text = "Subscribe"
        subscribeButton.setOnClickListener {
            startActivity(Intent(this, appConstants.iapActivityClass))
            // Finishing after starting the subscription screen takes this screen off the back
            // stack.
            finish()
        }
        layout.addView(subscribeButton)

        val scrollView = ScrollView(this)
        scrollView.addView(layout)
        setContentView(scrollView)

        supportActionBar?.title = appConstants.appPrettyName
    }

    private fun startFreeMode() {
        // The dialog stays up until the query ends; both exit paths of the coroutine hide it.
        showIndeterminateLoadingDialog()
        // The lifecycle scope cancels this coroutine if the activity is destroyed.
        lifecycleScope.launch {
            val vars = XMLQueryBuilderVars(
                "start_freemode",
                appConstants.connectUtilAppName,
                ContextUtils.threeNumberAppVersionString(this@WelcomeActivity),
                ContextUtils.getDeviceSizeForContext(this@WelcomeActivity).xmlString
            )
            // The query carries the app name, its three-part version and the device size as XML.
            val response: CLZResponse = QueryExecutor.mangledQuery(
                this@WelcomeActivity,
                appConstants.connectUtilAppName,
                prefs,
                "https://validate.example/mobile/app",
                XMLQueryBuilder(vars).queryString(),
                CLZResponse.DefaultParser()
            )

            // The token stays null unless the reply is not an error, parses into a navigator, and
            // VTDHelp.toFC succeeds on data.
            var token: String? = null
            if (!response.isError) {
                val nav = VTDHelp.navigatorInRootForXMLString(response.result)
                if (nav != null && VTDHelp.toFC(nav, "data")) {
                    token = VTDHelp.textForTag(nav, "freemodetoken")
                }
            }

            // A null or empty token counts as failure; the server's message is shown only for an
            // error response, otherwise a generic text.
            if (token.isNullOrEmpty()) {
                hideIndeterminateLoadingDialog()
                val message = if (response.isError) response.responseMessage else "Could not start free mode."
                ThreeButtonDialogFragment.newInstance("Error", message).show(supportFragmentManager)
                return@launch
            }

            // The token is stored first, the license is fetched next, and only then is the dialog
            // hidden and the screen closed.
            prefs.freeModeAccessToken = token
            iapHelper.getLicenseFromServer()
            hideIndeterminateLoadingDialog()
            finish()
        }
    }
}
