/*
 * Shows the navigation drawer's header: the app version, the login state and the subscription
 * status, with tappable areas that report back to a listener. Every constructor calls
 * inflateLayout, which inflates the layout into this view, fills in the version, wires the click
 * listeners and colours the logo background. A caller then passes the credentials, license,
 * database and constants to update, which forwards them to updateWithLicense. That method clears
 * the prompt line, sets the status text from the first matching license case, and then may
 * overwrite the user line and the status from the username and password. It is a suspend function
 * because it may wait on a database count.
 */
package com.renvinia.android.main

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.color
import androidx.core.text.underline
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import com.renvinia.android.iap.License
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.ThemeUtil
import com.renvinia.android.view.ClzLogoBackgroundView

class DrawerHeaderView : FrameLayout {

    /**
     * Each child view is looked up on first access, and !! throws if the id is not found, so these
     * must only be touched after inflateLayout has inflated drawer_main_header.
     */
    private val versionTextView by lazy { findViewById<TextView>(R.id.versionTextView)!! }
    private val usernameTextView by lazy { findViewById<TextView>(R.id.usernameTextView)!! }
    private val subscriptionStatusTextView by lazy { findViewById<TextView>(R.id.subscriptionStatusTextView)!! }
    private val clzAccountButton by lazy { findViewById<ImageButton>(R.id.clzAccountButton)!! }
    private val subscriptionButton by lazy { findViewById<ImageButton>(R.id.subscriptionButton)!! }
    private val subscriptionAvailableTextView by lazy { findViewById<TextView>(R.id.subscriptionAvailableTextView)!! }
    private val accountLinearLayout by lazy { findViewById<LinearLayout>(R.id.accountLinearLayout)!! }
    private val appStatusLinearLayout by lazy { findViewById<LinearLayout>(R.id.appStatusLinearLayout)!! }
    private val clzLogoBackgroundView by lazy { findViewById<ClzLogoBackgroundView>(R.id.clzLogoBackgroundView)!! }

    /**
     * Read at click time, so it may be set after construction; while it is null, clicks do
     * nothing.
     */
    var listener: DrawerHeaderViewListener? = null

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot set to true, the layout's views become children of this FrameLayout,
        // which the lazy findViewById lookups above rely on.
        inflater.inflate(R.layout.drawer_main_header, this, true)

        versionTextView.text = "v" + ContextUtils.threeNumberAppVersionString(context)
        // The account button and the whole account row report the same event, and the subscription
        // button and the app-status row likewise share one.
        clzAccountButton.setOnClickListener { listener?.clzAccountButtonPushed(this) }
        subscriptionButton.setOnClickListener { listener?.subscriptionButtonPushed(this) }
        accountLinearLayout.setOnClickListener { listener?.clzAccountButtonPushed(this) }
        appStatusLinearLayout.setOnClickListener { listener?.subscriptionButtonPushed(this) }

        clzLogoBackgroundView.setColors(
            resources.getColor(R.color.clzLogoBackgroundViewLeftColor, null),
            resources.getColor(R.color.clzLogoBackgroundViewRightColor, null)
        )
    }

    suspend fun update(
        username: String?,
        password: String?,
        license: License?,
        database: Database,
        constants: AppConstants,
    ) {
        // Passes every argument through to updateWithLicense unchanged.
        updateWithLicense(username, password, license, database, constants)
    }

    suspend fun updateWithLicense(
        username: String?,
        password: String?,
        license: License?,
        database: Database,
        constants: AppConstants,
    ) {
        // With a null license, nothing is changed, including the username line.
        license ?: return

        // Cleared first so that cases which never set it, such as plain Subscribed, Start trial
        // and "...", do not keep an old prompt.
        subscriptionAvailableTextView.text = ""

        val normalColor = ThemeUtil.getTextColorPrimary(context)
        val errorColor = ThemeUtil.getColorFromAttr(context, R.attr.themedUnsubscribedTextColor)

        val daysLeft = license.daysLeftOnClzStoreSubscription
        // Cases are tested top down and the first match wins, so an unsubscribed, grandfathered,
        // unexpired license shows None even when daysLeft is zero or more.
        when {
            !license.isSubscribed && license.isGrandfathered && !license.isExpired -> {
                subscriptionStatusTextView.text = "None"
                val builder = SpannableStringBuilder("(")
                builder.underline { append("Subscribe now") }
                builder.append(")")
                subscriptionAvailableTextView.text = builder
                subscriptionStatusTextView.setTextColor(errorColor)
            }

            // Any day count of zero or more beats isSubscribed. With daysLeft 1 the text reads "(1
            // day left)", and with 0 or 5 it reads "days". All of it is in the error colour, and
            // all but the brackets is underlined.
            daysLeft >= 0 -> {
                subscriptionStatusTextView.text = "Subscribed"

                val builder = SpannableStringBuilder()

                builder.color(errorColor) { append("(") }
                builder.color(errorColor) { underline { append("$daysLeft day") } }

                if (daysLeft != 1) {
                    builder.color(errorColor) { underline { append("s") } }
                }
                builder.color(errorColor) { underline { append(" left") } }
                builder.color(errorColor) { append(")") }

                subscriptionAvailableTextView.text = builder
                subscriptionStatusTextView.setTextColor(normalColor)
            }

            // Reached only when daysLeft is negative.
            license.isSubscribed -> {
                subscriptionStatusTextView.text = "Subscribed"
                subscriptionStatusTextView.setTextColor(normalColor)
            }

            // Reached only when the license is neither subscribed nor expired and the
            // grandfathered case did not match.
            !license.isExpired -> {
                if (license.isInFreeMode) {
                    val maxNumberOfCollectibles = constants.freeModeMaxCollectibles
                    val totalNumberOfCollectibles = database.helper.getTotalNumberOfCollectibles()
                    // Remaining free slots, for example a limit of 100 with 120 stored gives -20,
                    // which the next lines show as 0 left.
                    val count = maxNumberOfCollectibles - totalNumberOfCollectibles.toInt()
                    subscriptionStatusTextView.setTextColor(normalColor)
                    subscriptionStatusTextView.text =
                        "Free trial / " + (if (count < 0) 0 else count) + " left"
                    val builder = SpannableStringBuilder()
                    builder.append("(")
                    builder.underline { append("Subscribe now") }
                    builder.append(")")
                    subscriptionAvailableTextView.text = builder
                } else if (license.isEligibleForPlayStoreTrial) {
                    subscriptionStatusTextView.setTextColor(normalColor)
                    subscriptionStatusTextView.text = "Start trial"
                } else {
                    subscriptionStatusTextView.setTextColor(normalColor)
                    subscriptionStatusTextView.text = "..."
                }
            }

            else -> {
                // Reached when the license is expired, daysLeft is negative, and it is not
                // subscribed.
                subscriptionStatusTextView.text = "Expired"
                val builder = SpannableStringBuilder("(")
                builder.underline { append("Renew now") }
                builder.append(")")
                subscriptionAvailableTextView.text = builder
                subscriptionStatusTextView.setTextColor(errorColor)
            }
        }
        // Runs after the status case, so it can override that result: a null or empty username
        // shows Not logged in.
        if (username.isNullOrEmpty()) {
            usernameTextView.text = "Not logged in"
            usernameTextView.setTextColor(normalColor)
        } else if (password.isNullOrEmpty()) {
            usernameTextView.text = "Login failed"
            usernameTextView.setTextColor(errorColor)
            // Replaces the status text chosen above, but keeps that case's colour and its prompt
            // line.
            subscriptionStatusTextView.text = "Unknown"
        } else {
            usernameTextView.text = username
            usernameTextView.setTextColor(normalColor)
        }
    }
}
