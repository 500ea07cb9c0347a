/*
 * Hosts an import screen that shows an ImportFragment chosen by a subclass under a toolbar with an
 * up button, and keeps the screen on while the activity exists. onCreate sets up the toolbar and a
 * Wi-Fi lock, then adds a new fragment or, after recreation, finds the existing one by its tag.
 * File-selection results that reach the activity are passed on to that fragment. onDestroy
 * releases the Wi-Fi lock if it is held and clears the keep-screen-on flag.
 */
package com.renvinia.android.activity

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.commit

import com.renvinia.R
import com.renvinia.android.fragment.ImportFragment
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

abstract class DesktopImportActivity : RoboORMSherlockActivity() {
    private var mToolbar: Toolbar? = null
    private var mWifiLock: WifiManager.WifiLock? = null
    private lateinit var mWifiManager: WifiManager

    private var mImportFragment: ImportFragment? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for request code 535 are handled by the import fragment
        if (requestCode == ImportFragment.REQUEST_CODE_SELECT_IMPORT_FILE) {
            // Depends on onCreate having stored the fragment, both on first creation and after
            // restore.
            mImportFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Taken from the application context rather than the activity, and fetched before
        // super.onCreate so it is ready before the lock is created below.
        mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_desktop)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        val actionBar2 = supportActionBar
        if (actionBar2 != null) {
            actionBar2.title = resources.getString(R.string.mainMenuDesktopImport)
        }
 
        mWifiLock = mWifiManager.createWifiLock("CLZIMPORT")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // On recreation the fragment manager restores the old fragment itself, so adding a new one
        // here would give two fragments under the same tag.
        if (savedInstanceState == null) {
            val fragment = getNewImportFragment()
            mImportFragment = fragment
            supportFragmentManager.commit {
                add(R.id.activity_desktopimport_root, fragment, FRAGMENT_TAG_IMPORT)
            }
        } else {
            mImportFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_IMPORT) as ImportFragment?
        }
        // Only the top changes: the original top padding plus the system-bar inset, so repeated
        // inset passes do not make the padding grow.
        findViewById<View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { view, windowInsets, initialPadding ->
            // 519: inset type mask for the system bars
            val insets = windowInsets.getInsets(519)
            view.setPadding(
                view.paddingLeft,
                initialPadding.top + insets.top,
                view.paddingRight,
                view.paddingBottom
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mWifiLock != null) {
            if (mWifiLock!!.isHeld) {
                mWifiLock!!.release()
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up button acts the same as the back button.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called only on first creation.
     */
    abstract fun getNewImportFragment(): ImportFragment

    companion object {
        private const val FRAGMENT_TAG_IMPORT = "FRAGMENT_TAG_IMPORT"
        private val LOG = "DesktopImportActivity"
        const val ACTIVITY_REQUEST_CODE = 578
        /**
         * Lets Java code read and write the flag as a static field.
         */
        @JvmStatic
        var DID_IMPORT = false
    }
}
