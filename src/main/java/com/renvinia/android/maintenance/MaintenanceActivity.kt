/*
 * Abstract maintenance screen shown as a dialog activity. onCreate adds the subclass's preference
 * fragment on first creation, or finds it by tag after recreation, then wires its callbacks. Those
 * callbacks and a returning child activity set the flags and call recordResults, which packs the
 * three flags into the result intent for the caller. Some of these paths also finish the screen.
 * On tablet-sized screens the window is resized to a capped width and 95% of screen height when
 * attached and on configuration changes.
 */
package com.renvinia.android.maintenance

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

abstract class MaintenanceActivity : RoboORMSherlockActivity() {
	/**
	 * These flags are reported back to the caller by recordResults. shouldOpenCloudSync is not
	 * assigned anywhere in this class.
	 */
	var didMessWithData: Boolean = false
	var shouldSyncWithCloudImmediately: Boolean = false
	var shouldOpenCloudSync: Boolean = false

	private lateinit var toolbar: Toolbar

	abstract fun getNewMaintenancePreferenceFragment(): MaintenancePreferenceFragment

	private var maintenancePreferenceFragment: MaintenancePreferenceFragment? = null

	private var inTabletLayout = false

	/**
	 * Width is 95% of the screen width, capped at CLZUtils.convertDpToPixel(600). If that returns
	 * 1200, a 1600px-wide screen gives min(1520, 1200) = 1200px.
	 */
	private fun setWindowSize() {
		val displayMetrics = this.resources.displayMetrics
		val width = displayMetrics.widthPixels
		val height = displayMetrics.heightPixels
		val targetWidth = CLZUtils.convertDpToPixel(600)
		val fitToWidth = (width * 0.95).toInt()
		val activityWidth = if (fitToWidth > targetWidth) targetWidth else fitToWidth
		this.window.setLayout(
			activityWidth,
			(height * 0.95).toInt(),
		)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// This is decided before super.onCreate and uses the smallest width, so it does not change
		// with rotation. onAttachedToWindow and onConfigurationChanged rely on it.
		inTabletLayout = (this.resources.configuration.smallestScreenWidthDp >= 600)

		super.onCreate(savedInstanceState)

		// Taps outside the dialog window do not close the screen.
		setFinishOnTouchOutside(false)

		setContentView(R.layout.activity_maintenance)

		toolbar = findViewById<Toolbar>(R.id.toolbar)!!
		setSupportActionBar(toolbar)
		val actionBar = supportActionBar
		if (actionBar != null) {
			actionBar.title = "Maintenance"
		}
		val supportActionBar = supportActionBar
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		// A fresh fragment is added only on first creation. After recreation the fragment manager
		// restores the old one, which is looked up by tag so a second copy is not added.
		if (savedInstanceState == null) {
			maintenancePreferenceFragment = getNewMaintenancePreferenceFragment()
			val fragment = maintenancePreferenceFragment
			if (fragment != null) {
				val transaction = supportFragmentManager.beginTransaction()
				transaction.add(R.id.root_framelayout, fragment, FRAGMENT_TAG_MAINTENANCE)
				transaction.commit()
			}
		}
		else {
			maintenancePreferenceFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MAINTENANCE) as MaintenancePreferenceFragment?
		}

		// Reassigned on every creation, including after recreation, so the listeners act on this
		// activity instance. A cloud update requests an immediate sync, records the result, and
		// closes the screen.
		maintenancePreferenceFragment?.didUpdateFromCloudListener = {
			shouldSyncWithCloudImmediately = true
			recordResults()
			finish()
		}

		// Clearing the database records the result but keeps the screen open.
		maintenancePreferenceFragment?.didClearDatabaseListener = {
			didMessWithData = true
			recordResults()
		}

		val coordinatorLayout: View = findViewById<View>(R.id.coordinatorLayout)!!
		coordinatorLayout.doOnApplyWindowInsetsPadding { view: View, insets: WindowInsetsCompat, padding: InitialPadding ->
			view.setPadding(view.paddingLeft, padding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, view.paddingRight, view.paddingBottom)
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// Only tablet layouts size the window by hand. Other screens keep the size given by the
		// layout.
		if (inTabletLayout) {
			setWindowSize()
		}
	}

	override fun onAttachedToWindow() {
		// Sizes the window as soon as it is attached.
		if (inTabletLayout) {
			setWindowSize()
		}
		super.onAttachedToWindow()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			onBackPressedDispatcher.onBackPressed()
			return true
		}
		else {
			return super.onOptionsItemSelected(item)
		}
	}

	/**
	 * setResult replaces any earlier result, so the caller receives the flags as they stood at the
	 * last call.
	 */
	fun recordResults() {
		val data = Intent()
		data.putExtra(RESULT_EXTRA_DID_MESS_WITH_DATA, didMessWithData)
		data.putExtra(RESULT_EXTRA_DID_SHOULD_SYNC_WITH_CLOUD_IMMEDIATELY, shouldSyncWithCloudImmediately)
		data.putExtra(RESULT_EXTRA_DID_SHOULD_OPEN_SYNC, shouldOpenCloudSync)
		setResult(RESULT_OK, data)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only request code 578 is handled: the data is marked as changed, the result is recorded,
		// and the screen closes. All other request codes are ignored.
		when (requestCode) {
			578 -> {
				didMessWithData = true
				recordResults()
				finish()
			}
			else -> {
			}
		}
	}

	override val isDialogActivity: Boolean
		get() = true

	companion object {
		private const val FRAGMENT_TAG_MAINTENANCE = "FRAGMENT_TAG_MAINTENANCE"

		const val REQUEST_CODE: Int = 134
		const val RESULT_EXTRA_DID_MESS_WITH_DATA: String = "RESULT_EXTRA_DID_MESS_WITH_DATA"
		/**
		 * The key string differs from the constant's name, so receivers must read this extra
		 * through the constant rather than a literal.
		 */
		const val RESULT_EXTRA_DID_SHOULD_SYNC_WITH_CLOUD_IMMEDIATELY: String = "RESULT_EXTRA_DID_CHOOSE_UPDATE_FROM_CLOUD"
		const val RESULT_EXTRA_DID_SHOULD_OPEN_SYNC: String = "RESULT_EXTRA_DID_SHOULD_OPEN_SYNC"
	}
}
