/*
 * Abstract activity that hosts a cloud sync fragment whose class each subclass names. onCreate
 * sets up the toolbar, a Wi-Fi lock and the keep-screen-on flag. On first launch it creates and
 * adds the fragment, and after re-creation it finds the fragment again by tag. A back callback,
 * enabled only while updateBackCallbackState sees a running sync, turns back presses into a sync
 * cancel. On large screens the window is sized to a bounded box on attach and on every
 * configuration change, and onDestroy releases the Wi-Fi lock if it is held.
 */
package com.renvinia.android.activity

import android.content.Context
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.commit

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.fragment.CloudSyncFragment
import com.renvinia.android.fragment.OldProgressDialogFragment

abstract class CloudSyncActivity : AppCompatActivity(), OldProgressDialogFragment.OnCancelListener {

    private var mToolbar: Toolbar? = null

    /**
     * Set in onCreate, either by creating the fragment or by looking it up by tag; stays null if
     * creation threw.
     */
    private var mCloudV2Fragment: CloudSyncFragment? = null

    private var mWifiManager: WifiManager? = null
    private var mWifiLock: WifiManager.WifiLock? = null

    /**
     * Instantiated through newInstance, so the class needs a public no-argument constructor.
     */
    abstract val cloudSyncFragmentClass: Class<out CloudSyncFragment>

    /**
     * Starts disabled so back works normally; while enabled it consumes every back press and only
     * cancels a running sync, so back cannot leave the activity during a sync.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            mCloudV2Fragment?.also { fragment ->
                if (fragment.isRunning()) {
                    fragment.cancelSync()
                    Toast.makeText(this@CloudSyncActivity, "Canceling Sync...", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Must be called whenever the fragment's running state changes: running enables the callback,
     * while not running or no fragment disables it.
     */
    fun updateBackCallbackState() {
        backPressedCallback.isEnabled = mCloudV2Fragment?.isRunning() == true
    }

    private fun setWindowSize() {
        val configuration = resources.configuration
        // Only for screens whose smallest width is at least 600dp; for example a 1200x1900 px
        // display gives targets 1140x1710, and each is then capped at the pixel size of 600dp and
        // 900dp.
        if (configuration.smallestScreenWidthDp >= 600) {
            val displayMetrics = resources.displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels

            val maxWidth = CLZUtils.convertDpToPixel(600)
            val maxHeight = CLZUtils.convertDpToPixel(900)

            val targetWidth = (width * 0.95).toInt()
            val targetHeight = (height * 0.9).toInt()

            val setWidth = if (targetWidth <= maxWidth) targetWidth else maxWidth
            val setHeight = if (targetHeight <= maxHeight) targetHeight else maxHeight

            window.setLayout(setWidth, setHeight)
        }
    }

    override fun onAttachedToWindow() {
        // Runs here and again in onConfigurationChanged, so a rotation or resize recomputes the
        // size.
        setWindowSize()
        super.onAttachedToWindow()
    }

    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)
        setWindowSize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Touches outside a dialog-sized window do not close the activity.
        setFinishOnTouchOutside(false)

        setContentView(R.layout.activity_import_cloud)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        val supportActionBar = supportActionBar!!
        supportActionBar.setDisplayHomeAsUpEnabled(true)

        // The lock is only created here; onDestroy releases it just when it is held.
        mWifiLock = mWifiManager!!.createWifiLock("CLZIMPORT")

        // Keep the screen on while this activity is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val title = resources.getString(R.string.mainMenuCloudSync)
        supportActionBar.title = title

        // Only on first creation; after re-creation the fragment manager restores the fragment,
        // and adding it again would duplicate it.
        if (savedInstanceState == null) {
            try {
                mCloudV2Fragment = cloudSyncFragmentClass.newInstance()
                // Defaults to false when the caller did not set the extra.
                val shouldSyncImmediately = intent.getBooleanExtra(INTENT_INPUT_SYNC_IMMEDIATELY, false)
                mCloudV2Fragment?.setShouldSyncImmediately(shouldSyncImmediately)

                supportFragmentManager.commit {
                    // Enter and exit animations are 0, so the first add is not animated; the
                    // push-right animations apply only to pops.
                    setCustomAnimations(0, 0, R.anim.push_right_in, R.anim.push_right_out)
                    add(R.id.activity_import_cloud_root, checkNotNull(mCloudV2Fragment), FRAGMENT_TAG_CLOUDV2)
                }
            } catch (e: IllegalAccessException) {
                // On failure the fragment stays null and nothing is added, though the layout is
                // still shown.
                e.printStackTrace()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            }
        } else {
            // The cast is to a nullable type, so a missing tag leaves the field null instead of
            // throwing.
            mCloudV2Fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_CLOUDV2) as CloudSyncFragment?
        }

        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Release only if held, since releasing a reference-counted lock that is not held throws.
        if (mWifiLock != null) {
            if (mWifiLock!!.isHeld) {
                mWifiLock!!.release()
            }
        }

        // Allow the screen to turn off again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up goes through the dispatcher, so during a sync backPressedCallback intercepts it
            // just like the system back.
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onProgressFragmentCancel(fragment: OldProgressDialogFragment) {
        // When the progress dialog is canceled, every back-stack entry is popped, one at a time
        // and synchronously, until the stack is empty.
        while (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }
    }


    companion object {

        private const val FRAGMENT_TAG_CLOUDV2 = "FRAGMENT_TAG_CLOUDV2"

        private const val LOG = "CloudSyncActivity"

        /**
         * Public constants for callers that start this activity and read its result.
         */
        const val INTENT_RESULT_CODE = 573

        const val REQUEST_CODE = 214
        const val INTENT_INPUT_SYNC_IMMEDIATELY = "INTENT_INPUT_SYNC_IMMEDIATELY"
        const val INTENT_RESULT_HAS_SYNC_CHANGES = "INTENT_RESULT_HAS_SYNC_CHANGES"

    }

}
