/*
 * Subclasses supply the settings fragment through getNewPreferenceFragment. onCreate adds it into
 * activity_preferences_root together with the tablet-layout flag from the launching intent.
 * showEbayPreferences swaps in the eBay screen on the back stack, and onBackPressed resets the
 * title. Closing goes through finish, which copies the six change flags from
 * CLZPreferenceViewModel into the result Intent. Contract builds the launch Intent and turns that
 * result back into an Output, with the companion-object keys linking the two ends.
 */
package com.renvinia.android.preferences

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import com.renvinia.R
import com.renvinia.android.activity.RoboORMSherlockActivity

/**
 * Hosts the settings screen given by getNewPreferenceFragment and, on the user's request, the eBay
 * settings. When it closes, the flags the screens set in CLZPreferenceViewModel are returned as an
 * Output.
 */
abstract class CLZPreferenceActivity : RoboORMSherlockActivity() {

    /**
     * Scoped to this activity by viewModels(), so it survives configuration changes; finish reads
     * its flags when the screen closes.
     */
    private val viewModel: CLZPreferenceViewModel by viewModels()

    abstract fun getNewPreferenceFragment(): CLZPreferenceFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Settings"

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            val fragment = getNewPreferenceFragment()
            // The flag is false when the launching intent lacks the extra, for example when the
            // activity is started without Contract.
            fragment.setArguments(intent.getBooleanExtra(INTENT_EXTRA_TABLET_LAYOUT, false))
            supportFragmentManager.beginTransaction()
                .add(R.id.activity_preferences_root, fragment, FRAGMENT_TAG_PREFERENCE)
                .commit()
        }
    }

    /**
     * Replaces the settings with the eBay settings; Back returns to the settings.
     */
    fun showEbayPreferences() {
        // The title changes before the transaction commits; onBackPressed later sets it back to
        // "Settings".
        supportActionBar?.title = "eBay"
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_preferences_root, EbayPreferenceFragment())
            .addToBackStack(null)
            .commit()
    }

    /**
     * Up closes the whole activity even while the eBay screen is showing, instead of returning to
     * the settings.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onBackPressed() {
        // Puts the title back to Settings before going back, in case it was changed.
        supportActionBar?.title = "Settings"
        super.onBackPressed()
    }

    override fun finish() {
        val data = Intent()
        // Each flag becomes a Boolean extra under its RESULT_ key. The result code set here is
        // RESULT_OK, so the caller learns what changed only from these values.
        data.putExtra(RESULT_THEME_CHANGED, viewModel.isThemeChanged)
        data.putExtra(RESULT_TEMPLATE_CHANGED, viewModel.isTemplateChanged)
        data.putExtra(RESULT_DIRECT_IMPORT_DONE, viewModel.didDirectImport)
        data.putExtra(RESULT_RELOAD_MAIN_LIST_AFTER_CLOSE, viewModel.reloadMainListAfterClose)
        data.putExtra(RESULT_LAYOUT_CHANGED, viewModel.didChangeLayout)
        data.putExtra(RESULT_CURRENCY_CHANGED, viewModel.didChangeCurrency)
        // setResult runs before super.finish so that the result is in place when the activity
        // finishes.
        setResult(Activity.RESULT_OK, data)
        super.finish()
    }

    /**
     * Has one field for each of the six result extras that finish writes.
     */
    data class Output(
        val themeChanged: Boolean,
        val templateChanged: Boolean,
        val didDirectImport: Boolean,
        val reloadMainListAfterClose: Boolean,
        val didChangeLayout: Boolean,
        val didChangeCurrency: Boolean
    )

    /**
     * Starts activityClass (a subclass of this activity); the input is whether the tablet layout
     * is in use.
     */
    class Contract(private val activityClass: Class<*>) : ActivityResultContract<Boolean, Output>() {
        override fun createIntent(context: Context, input: Boolean): Intent =
            Intent(context, activityClass).putExtra(INTENT_EXTRA_TABLET_LAYOUT, input)

        /**
         * resultCode is not read. A null intent, or a missing extra, yields false, so an Output
         * built with no result data has all six fields false.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Output = Output(
            themeChanged = intent?.getBooleanExtra(RESULT_THEME_CHANGED, false) ?: false,
            templateChanged = intent?.getBooleanExtra(RESULT_TEMPLATE_CHANGED, false) ?: false,
            didDirectImport = intent?.getBooleanExtra(RESULT_DIRECT_IMPORT_DONE, false) ?: false,
            reloadMainListAfterClose = intent?.getBooleanExtra(RESULT_RELOAD_MAIN_LIST_AFTER_CLOSE, false) ?: false,
            didChangeLayout = intent?.getBooleanExtra(RESULT_LAYOUT_CHANGED, false) ?: false,
            didChangeCurrency = intent?.getBooleanExtra(RESULT_CURRENCY_CHANGED, false) ?: false
        )
    }

    companion object {
        /**
         * The launch Intent, finish and parseResult all use these keys, so both ends match only
         * while they share the same constants.
         */
        const val INTENT_EXTRA_TABLET_LAYOUT = "INTENT_EXTRA_TABLET_LAYOUT"
        const val RESULT_THEME_CHANGED = "RESULT_THEME_CHANGED"
        const val RESULT_TEMPLATE_CHANGED = "RESULT_TEMPLATE_CHANGED"
        const val RESULT_DIRECT_IMPORT_DONE = "RESULT_DIRECT_IMPORT_DONE"
        const val RESULT_RELOAD_MAIN_LIST_AFTER_CLOSE = "RESULT_RELOAD_MAIN_LIST_AFTER_CLOSE"
        const val RESULT_LAYOUT_CHANGED = "RESULT_LAYOUT_CHANGED"
        const val RESULT_CURRENCY_CHANGED = "RESULT_CURRENCY_CHANGED"
        private const val FRAGMENT_TAG_PREFERENCE = "FRAGMENT_TAG_PREFERENCE"
    }
}
