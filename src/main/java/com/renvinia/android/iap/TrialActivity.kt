/*
 * Hosts a trial fragment under a toolbar and turns the fragment's outcome into an activity result.
 * onCreate reuses the fragment tagged FRAGMENT_TAG_TRIAL, or gets a new one from the injector, and
 * then wires three callbacks. Each callback sets one flag, writes all three flags into the result
 * intent and finishes. Back and Up do nothing while the loading dialog shows.
 */
package com.renvinia.android.iap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.google.inject.Injector

import javax.inject.Inject

abstract class TrialActivity : DialogWhenLargeActivity() {
	
	companion object {
		const val RESULT_EXTRA_DID_LOGIN = "RESULT_EXTRA_DID_LOGIN"
		const val RESULT_EXTRA_DID_START_TRIAL = "RESULT_EXTRA_DID_START_TRIAL"
		const val RESULT_EXTRA_DID_FIND_GRANDFATHER = "RESULT_EXTRA_DID_FIND_GRANDFATHER"

		const val ACTIVITY_REQUEST_CODE = 3813
		const val FRAGMENT_TAG_TRIAL = "FRAGMENT_TAG_TRIAL"
	}

	private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

	@Inject
	private lateinit var injector: Injector

	@Inject
	private lateinit var appConstants: AppConstants

	private var trialFragment: TrialFragment? = null

	private var didLoginSuccessfully = false
	private var didStartTrial = false
	private var didFindGrandfather = false

	/**
	 * The injector builds this class, so the type must be injectable.
	 */
	abstract val trialFragmentClass: Class<out TrialFragment>

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		assert(this::injector.isInitialized)
		assert(this::appConstants.isInitialized)

		setContentView(R.layout.activity_trial)
		setSupportActionBar(toolbar)

		supportActionBar?.run {
			title = "${appConstants.appPrettyName} Trial"
		}
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		// After recreation the fragment manager restores the fragment, so looking it up by tag
		// avoids adding a second copy. The listeners are set again in either case.
		trialFragment = (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_TRIAL)) as? TrialFragment
		if (trialFragment == null) {
			trialFragment = injector.getInstance(trialFragmentClass)
			trialFragment?.let { fragment ->
				supportFragmentManager
						.beginTransaction()
						.add(R.id.root_framelayout, fragment, FRAGMENT_TAG_TRIAL)
						.commit()
			}
		}

		trialFragment?.didLoginListener = {
			didLoginSuccessfully = true
			updateActivityResult()
			finish()
		}

		trialFragment?.didStartTrialListener = {
			didStartTrial = true
			updateActivityResult()
			finish()
		}

		trialFragment?.didFindGrandfathered = {
			didFindGrandfather = true
			updateActivityResult()
			finish()
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Up goes through onBackPressed, so the loading-dialog block applies to it as well.
		return if (item.itemId == android.R.id.home) {
			onBackPressed()
			true
		} else {
			super.onOptionsItemSelected(item)
		}
	}

	override fun onBackPressed() {
		if (isShowingIndeterminateLoadingDialog) {
			return
		} else {
			super.onBackPressed()
		}
	}

	/**
	 * The result code is RESULT_FIRST_USER, not RESULT_OK, so callers must match on that code to
	 * read these extras.
	 */
	private fun updateActivityResult() {
		val intent = Intent()
		intent.putExtra(RESULT_EXTRA_DID_LOGIN, didLoginSuccessfully)
		intent.putExtra(RESULT_EXTRA_DID_START_TRIAL, didStartTrial)
		intent.putExtra(RESULT_EXTRA_DID_FIND_GRANDFATHER, didFindGrandfather)
		setResult(Activity.RESULT_FIRST_USER, intent)
	}

	fun showLoading() {
		showIndeterminateLoadingDialog()
	}

	fun hideLoading() {
		hideIndeterminateLoadingDialog()
	}
}
