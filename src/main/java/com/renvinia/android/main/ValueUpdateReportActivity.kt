/*
 * Abstract base screen for showing a report of updated values. onCreate inflates the layout, sets
 * the toolbar as the action bar with a clear-icon up button and the title from getToolBarTitle,
 * and pads the coordinator layout below the system bars. A full-screen loading overlay starts
 * hidden. Subclasses toggle it with showLoading and hideLoading, and while it is visible it
 * swallows touches. The companion keys name intent extras and a fragment tag shared with callers.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import com.renvinia.R
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

abstract class ValueUpdateReportActivity : DialogWhenLargeActivity() {
	private lateinit var toolbar: Toolbar
	private lateinit var loadingFrameLayout: FrameLayout

	/**
	 * Subclasses override this to change the toolbar title. It is read once, in onCreate.
	 */
	open fun getToolBarTitle(): String {
		return "Updated Values"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_value_update_report)

		toolbar = findViewById<Toolbar>(R.id.toolbar)!!
		loadingFrameLayout = findViewById<FrameLayout>(R.id.loading)!!

		setSupportActionBar(toolbar)
		val actionBar = supportActionBar
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true)
			actionBar.setTitle(getToolBarTitle())
			actionBar.setHomeAsUpIndicator(R.drawable.ic_clear)
		}

		// Consuming every touch stops taps from reaching the views under the overlay while it is
		// shown.
		loadingFrameLayout.setOnTouchListener { _, _ -> true }
		hideLoading()

		val coordinatorLayout: View = findViewById<View>(R.id.coordinatorLayout)!!
		// Adds the system-bar top inset to padding.top rather than to the view's current top
		// padding, while the other sides keep their current padding.
		coordinatorLayout.doOnApplyWindowInsetsPadding { view: View, insets: WindowInsetsCompat, padding: InitialPadding ->
			view.setPadding(view.paddingLeft, padding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, view.paddingRight, view.paddingBottom)
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// The up button goes back through the back dispatcher, so any registered back callbacks
		// run first.
		if (item.itemId == android.R.id.home) {
			onBackPressedDispatcher.onBackPressed()
			return true
		}
		else {
			return super.onOptionsItemSelected(item)
		}
	}

	fun showLoading() {
		loadingFrameLayout.visibility = View.VISIBLE
	}

	fun hideLoading() {
		loadingFrameLayout.visibility = View.GONE
	}
  
  companion object {
    const val INTENT_EXTRA_UPDATERESULTS: String = "INTENT_EXTRA_UPDATERESULTS"
    const val INTENT_EXTRA_COLLECTION_OLD_VALUE_CENTS: String = "INTENT_EXTRA_COLLECTION_OLD_VALUE_CENTS"
    const val FRAGMENT_TAG_VALUE_UPDATE_REPORT: String = "FRAGMENT_TAG_VALUE_UPDATE_REPORT"
    const val INTENT_EXTRA_HIDE_OLD_VALUES: String = "INTENT_EXTRA_HIDE_OLD_VALUES"
  }
}
