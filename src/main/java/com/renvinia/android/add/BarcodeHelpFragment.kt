/*
 * Shows barcode scanning help as a dialog whose pages sit in a ViewPager. In onStart,
 * initManualPages inflates the tips page and stores it in manualPage. The adapter is then
 * attached, and the window title comes from the first page. The adapter asks getManualPages for
 * its count and views on every call, so a subclass that overrides getManualPages and
 * initManualPages can supply more pages.
 */
package com.renvinia.android.add

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renvinia.R
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.util.BulletSpanner

open class BarcodeHelpFragment : OptionalFullscreenDialogFragment() {

	/**
	 * Looked up on first access, after the layout exists; if the ID is not found this is null and
	 * no adapter is attached.
	 */
	private val viewPager: ViewPager? by lazy { getViewForID(R.id.viewPager) as ViewPager? }

	/**
	 * Each page's own view is the key object returned by instantiateItem, so isViewFromObject
	 * matches a view against itself.
	 */
	private val pagerAdapter: PagerAdapter = object : PagerAdapter() {
		override fun isViewFromObject(view: View, item: Any): Boolean = view == item

		override fun instantiateItem(container: ViewGroup, position: Int): Any {
			val page = getManualPages()[position]
			container.addView(page.view)
			return page.view
		}

		override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
			container.removeView(item as? View)
		}

		// Read fresh on every call, so the count follows manualPage: 0 before initManualPages has
		// run and 1 after.
		override fun getCount(): Int = getManualPages().size
	}

	override fun desiredDialogHeightDP(): Int {
		return 270
	}

	override fun desiredDialogWidthDP(): Int {
		return 420
	}

	override fun dismissOnTouchOutside(): Boolean {
		return true
	}

	override fun getLayoutResourceID(): Int {
		return R.layout.fragment_barcode_help
	}

	/**
	 * Returns one page once manualPage is set, otherwise an empty list.
	 */
	open fun getManualPages(): List<Page> {
		val manualPage = manualPage
		return if (manualPage != null) listOf(manualPage) else emptyList()
	}

	var manualPage: Page? = null
		private set

	/**
	 * Inflated without a parent, so the page gets its layout params only when the adapter adds it
	 * to the pager. manualPage is set only when inflation yields a ViewGroup.
	 */
	open fun initManualPages() {
		val group = LayoutInflater.from(context).inflate(R.layout.barcode_help_manual_page, null, false) as? ViewGroup
		val bulletsView = group?.findViewById<TextView>(R.id.scanningDistanceBullets)
		bulletsView?.text = BulletSpanner.addBulletSpans(scanningDistanceBulletPoints())
		if (group != null) {
			manualPage = Page(group, "Barcode scanning tips")
		}
	}

	override fun onBackPressed(): Boolean {
		dismiss()
		return true
	}

	override fun onStart() {
		super.onStart()

		initManualPages()

		val viewPager = viewPager
		viewPager?.adapter = pagerAdapter

		// Relies on initManualPages having just filled the page list.
		setWindowTitle(getManualPages()[0].title)
	}

	/**
	 * Comprises a single manual page.
	 */
	class Page(
		val view: ViewGroup,
		val title: String,
	)

	/**
	 * Hook for subclasses to supply other bullet lines; by default it returns the companion array,
	 * whose entries each end in a newline.
	 */
	open fun scanningDistanceBulletPoints(): Array<String> {
		return scanningDistanceBulletPoints
	}

	companion object {

		const val FRAGMENT_TAG = "BarcodeHelpFragment"

		val scanningDistanceBulletPoints: Array<String> = arrayOf(
			"Make sure the entire barcode fits inside the scan area.\n",
			"Lighting is important, but try to avoid glare.\n",
			"Look for a clear contrast between the black and white bars.\n",
		)
	}

	override fun windowTitle(): String {
		// The title is set from the current manual page in onStart.
		return ""
	}
}
