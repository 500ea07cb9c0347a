/*
 * Shows the result of the last book value update, which is read back from an XML file at a path
 * supplied by the file path helper. onCreate parses that XML into updateResultSet and fills the
 * collection-wide old, new and difference totals. It then calls updateAdapter, which filters and
 * sorts the per-book results into updateResults, refreshes the update totals for that list and
 * redraws the RecyclerView. Each bind looks up the matching Book in the database for its cover and
 * tap target. Tapping a row makes showDetails add a detail fragment over the list, and back or up
 * removes it again.
 */
package com.renvinia.android.main

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContract
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.entity.Book
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.sorting.SortOptionProviderBooks
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller

import com.squareup.picasso.Picasso

import gnu.trove.list.array.TIntArrayList

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigDecimal.ZERO
import java.util.Objects

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.apache.commons.io.IOUtils

class ValueUpdateReportActivityBooks : ValueUpdateReportActivity() {

	companion object {

		private const val FRAGMENT_TAG_DETAIL_WRAPPER = "FRAGMENT_TAG_DETAIL_WRAPPER"
	}

	/**
	 * Read from the launching intent in onCreate. When true, the old value and the difference
	 * badge of both totals rows are hidden, while each row in the list still shows its own old
	 * value.
	 */
	private var hideOldValues: Boolean = false

	data class ActivityInput(
		val hideOldValues: Boolean
	)

	data class ActivityOutput(val unit: Unit)

	/**
	 * These application-wide helpers are read when the activity object is constructed, before
	 * onCreate runs.
	 */
	private val filePathHelper = CLZApplicationBooks.Companion.getInstance().filePathHelper

	val database = CLZApplicationBooks.Companion.getInstance().database

	/**
	 * Lets a caller launch this screen with the hide flag. createIntent stores the flag under the
	 * same extra key that onCreate reads. parseResult ignores the result code and the intent, and
	 * returns a fixed Unit output.
	 */
	class Contract : ActivityResultContract<ActivityInput, ActivityOutput>() {
		override fun createIntent(context: Context, input: ActivityInput): Intent {
			val intent = Intent(context, ValueUpdateReportActivityBooks::class.java)
			intent.putExtra("INTENT_EXTRA_HIDE_OLD_VALUES", input.hideOldValues)

			return intent
		}

		override fun parseResult(resultCode: Int, intent: Intent?): ActivityOutput {
			return ActivityOutput(Unit)
		}
	}

	/**
	 * Parsed once in onCreate from the saved XML. updateAdapter, updateUpdateTotals and the header
	 * text all read from it, so it must be set before any of them run.
	 */
	private lateinit var updateResultSet: BookUpdateResultSet

	private val iapHelper = CLZApplicationBooks.Companion.getInstance().iapHelper

	private lateinit var recyclerView: RecyclerView
	private lateinit var totalBooksUpdatedTextView: TextView

	private lateinit var updateTotalsOldValueTextView: TextView
	private lateinit var updateTotalsDifferenceImageView: ImageView
	private lateinit var updateTotalsDifferenceTextView: TextView
	private lateinit var updateTotalsNewValueTextView: TextView
	private lateinit var updateTotalsDifferenceContainer: LinearLayout


	private lateinit var collectionTotalsOldValueTextView: TextView
	private lateinit var collectionTotalsDifferenceImageView: ImageView
	private lateinit var collectionTotalsDifferenceTextView: TextView
	private lateinit var collectionTotalsNewValueTextView: TextView
	private lateinit var collectionTotalsDifferenceContainer: LinearLayout

    /**
     * Holds the filtered and sorted list that the adapter shows. updateAdapter replaces it as a
     * whole, and it stays empty until that first runs.
     */
    var updateResults : List<BookValueUpdateResult> = emptyList()

	val prefs = CLZApplicationBooks.Companion.getInstance().prefs

	/**
	 * Starts as every status, so the filter in updateAdapter keeps all results unless this set is
	 * changed.
	 */
	private var currentCollectionStatuses: Set<CollectionStatus> = CollectionStatus.Companion.allStatuses()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val xmlPath = filePathHelper.lastUpdateValueReportXmlPath
		val xmlFile = File(xmlPath)

		// Both failure paths pass an empty string on to importFromXml. Both also show
		// an error dialog.
		val xmlTree = if (xmlFile.exists()) {
			try {
				FileInputStream(xmlFile).use { fs ->
					IOUtils.toString(fs)
				}
			} catch (e: IOException) {
				e.printStackTrace()
				ThreeButtonDialogFragment.newInstance("Error", "Error while reading past value update XML.").show(supportFragmentManager)
				""
			}
		} else {
			ThreeButtonDialogFragment.newInstance("Error", "Error while reading past value update XML.").show(supportFragmentManager)
			""
		}

		// Defaults to false, so old values are shown when the extra is absent.
		hideOldValues = intent.getBooleanExtra("INTENT_EXTRA_HIDE_OLD_VALUES", false)

		updateResultSet = BookValueUpdateResult.Companion.importFromXml(xmlTree)

		setContentView(R.layout.fragment_value_update_report)

		setSupportActionBar(findViewById(R.id.toolbar))
		supportActionBar?.title = "Updated Values"
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_clear)

		recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
		recyclerView.layoutManager = LinearLayoutManager(this)
		recyclerView.addItemDecoration(DividerItemDecoration(this, 1, 2))

		// adapter is a property initialised when the activity is constructed, so it already exists
		// here even though it is declared below onCreate.
		recyclerView.adapter = adapter

		val thumbInactiveColor = getColor(R.color.textColorSecondary)
		val thumbActiveColor = getColor(R.color.colorPrimary)
		RFastScroller(recyclerView, thumbInactiveColor, thumbActiveColor)



		totalBooksUpdatedTextView = findViewById<TextView>(R.id.totalBooksUpdatedTextView)!!

		val text = SpannableStringBuilder()
		// updateAdapter has not run yet, so updateResults is still the empty default and this
		// count reads 0 until updateAdapter rewrites the header with the filtered count.
		text.append(updateResults.size.toString())
		text.append(" value")
		text.append(if (updateResults.size == 1) "" else "s")
		text.append(" updated")
		text.append(" on ")

		// The date is shown in bold
		val boldStart = text.length
		text.append(CLZStringUtils.localizedDate(updateResultSet.date, true))
		text.setSpan(StyleSpan(Typeface.BOLD), boldStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		totalBooksUpdatedTextView.text = text






		updateTotalsOldValueTextView = findViewById<TextView>(R.id.updateTotalsOldValueTextView)!!
		updateTotalsDifferenceImageView = findViewById<ImageView>(R.id.updateTotalsDifferenceImageView)!!
		updateTotalsDifferenceTextView = findViewById<TextView>(R.id.updateTotalsDifferenceTextView)!!
		updateTotalsNewValueTextView = findViewById<TextView>(R.id.updateTotalsNewValueTextView)!!
		updateTotalsDifferenceContainer = findViewById<LinearLayout>(R.id.updateTotalsDifferenceContainer)!!
		// ORs the strike-through flag into the existing paint flags rather than replacing them, so
		// flags set by the layout are kept.
		updateTotalsOldValueTextView.paintFlags = updateTotalsOldValueTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

		collectionTotalsOldValueTextView = findViewById<TextView>(R.id.collectionTotalsOldValueTextView)!!
		collectionTotalsDifferenceImageView = findViewById<ImageView>(R.id.collectionTotalsDifferenceImageView)!!
		collectionTotalsDifferenceTextView = findViewById<TextView>(R.id.collectionTotalsDifferenceTextView)!!
		collectionTotalsNewValueTextView = findViewById<TextView>(R.id.collectionTotalsNewValueTextView)!!
		collectionTotalsDifferenceContainer = findViewById<LinearLayout>(R.id.collectionTotalsDifferenceContainer)!!
		collectionTotalsOldValueTextView.paintFlags = collectionTotalsOldValueTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG


		collectionTotalsOldValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(updateResultSet.collectionValueOld, prefs.currentClzCurrency)
		// Uses the collection-wide values from the file rather than the filtered list, e.g. old
		// 100.00 and new 112.50 give a difference of 12.50.
		val value = (updateResultSet.collectionValueNew.subtract(updateResultSet.collectionValueOld))
		collectionTotalsDifferenceTextView.text = PriceStringUtils.toPriceStringWithCurrency(value, prefs.currentClzCurrency)
		collectionTotalsNewValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(updateResultSet.collectionValueNew, prefs.currentClzCurrency)
		// BigDecimal.compareTo returns only -1, 0 or 1, so the three branches cover every case. A
		// zero change clears the icon and background, and replaces the formatted amount with a
		// dash.
		if (value.compareTo(ZERO) == 1) {
			collectionTotalsDifferenceImageView.setImageResource(R.drawable.ic_north_24px)
			collectionTotalsDifferenceContainer.setBackgroundResource(R.drawable.rounded_green_background)
		} else if (value.compareTo(ZERO) == -1) {
			collectionTotalsDifferenceImageView.setImageResource(R.drawable.ic_south_24px)
			collectionTotalsDifferenceContainer.setBackgroundResource(R.drawable.rounded_red_background)
		} else if (value.compareTo(ZERO) == 0) {
			collectionTotalsDifferenceImageView.setImageResource(0)
			collectionTotalsDifferenceContainer.setBackgroundResource(0)
			collectionTotalsDifferenceTextView.text = "-"
		}

		// Only the two totals rows are affected here; rows in the list keep their old values.
		if (hideOldValues) {
			updateTotalsOldValueTextView.visibility = View.GONE
			updateTotalsDifferenceContainer.visibility = View.GONE
			collectionTotalsOldValueTextView.visibility = View.GONE
			collectionTotalsDifferenceContainer.visibility = View.GONE
		}




		// Must run after the totals views above are found, because it calls updateUpdateTotals and
		// writes totalBooksUpdatedTextView.
		updateAdapter()

		val coordinatorLayout = findViewById<View>(R.id.coordinatorLayout)!!
		// Adds the system bars' top inset to initialPadding.top, e.g. 8 px plus a 24 px status bar
		// gives 32 px.
		coordinatorLayout.doOnApplyWindowInsetsPadding { view, windowInsetsCompat, initialPadding ->
			view.updatePadding(
				top = initialPadding.top + windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top,
			)
		}

		val bottomBar = findViewById<View>(R.id.bottomBar)!!
		// Does the same for the bottom bar, using the bottom inset of the system bars.
		bottomBar.doOnApplyWindowInsetsPadding { view, windowInsetsCompat, initialPadding ->
			view.updatePadding(
				bottom = initialPadding.bottom + windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
			)
		}
	}

	/**
	 * Reads updateResults directly, so whoever replaces that list must call notifyDataSetChanged,
	 * as updateAdapter does.
	 */
	private val adapter = object : RecyclerView.Adapter<UpdateResultViewHolder>() {
		override fun getItemCount(): Int {
			return updateResults.size
		}

		override fun onBindViewHolder(holder: UpdateResultViewHolder, position: Int) {
			val result = updateResults.get(position)

			// runBlocking waits on the binding thread until the suspend lookup returns. The as?
			// cast yields null when the id gives no collectible or one that is not a Book. That
			// null then leads to the placeholder cover and to a row with no click listener.
			val clzBookSeries = runBlocking {
				database.helper.getCollectible(result.bookId) as? Book
			}

			val path = clzBookSeries?.displayImagePath ?: ""
			if (path.isNotBlank()) {
				val width = resources.getDimensionPixelSize(R.dimen.updateValueResultCoverSizeWidth)
				val height = resources.getDimensionPixelSize(R.dimen.updateValueResultCoverSizeHeight)
				// Resizes to the cell's cover dimensions with a center crop. onlyScaleDown leaves
				// images smaller than that box at their own size.
				val picasso = Picasso.get().load(File(path)).resize(width, height).centerCrop().onlyScaleDown()
				picasso.into(holder.coverImageView)
			} else {
				Picasso.get().load(R.drawable.cover_placeholder_thumb).into(holder.coverImageView)
			}
			holder.titleTextView.text = result.title
			holder.authorTextView.text = result.authors
			holder.isbnFormatTextView.text = result.isbn

			// A zero old value is shown as a dash instead of a formatted price.
			val value = "" + (if (result.oldValue != ZERO) {
				PriceStringUtils.toPriceStringWithCurrency(result.oldValue, prefs.currentClzCurrency)
			} else {
				" - "
			})
			holder.oldValueTextView.text = value
			holder.newValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(result.newValue, prefs.currentClzCurrency)

			// Both branches set visibility because holders are recycled. Setting only VISIBLE
			// would leave the icon from an earlier row showing.
			if (result.oldValueIsRetailPrice) {
				holder.oldValueImageView.visibility = View.VISIBLE
			} else {
				holder.oldValueImageView.visibility = View.GONE
			}
			if (result.newValueIsRetailPrice) {
				holder.newValueImageView.visibility = View.VISIBLE
			} else {
				holder.newValueImageView.visibility = View.GONE
			}


			// Cleared on every bind, so a recycled holder never keeps text from an earlier row.
			holder.valueTypeTextView.text = ""



			holder.valueDifferenceTextView.text = PriceStringUtils.toPriceStringWithCurrency(result.difference, prefs.currentClzCurrency)

			// Uses the same three-way choice of arrow and colour as the totals, applied to this
			// row's difference.
			if (result.difference.compareTo(ZERO) == 1) {
				holder.valueDifferenceImageView.setImageResource(R.drawable.ic_north_24px)
				holder.valueDifferenceContainer.setBackgroundResource(R.drawable.rounded_green_background)

			} else if (result.difference.compareTo(ZERO) == -1) {
				holder.valueDifferenceImageView.setImageResource(R.drawable.ic_south_24px)
				holder.valueDifferenceContainer.setBackgroundResource( R.drawable.rounded_red_background)

			} else {
				holder.valueDifferenceImageView.setImageResource(0)
				holder.valueDifferenceContainer.setBackgroundResource(0)
				holder.valueDifferenceTextView.text = "-"
			}

			// In-collection rows get no colour bar; every other status uses its own listBarColor
			// resource.
			if (result.collectionStatus == CollectionStatus.IN_COLLECTION) {
				holder.collectionStatusView.setBackgroundResource(0)
			} else {
				holder.collectionStatusView.setBackgroundResource(result.collectionStatus.listBarColor)
			}

			val itemView = holder.itemView
			// The listener is cleared because holders are recycled. Otherwise a row with no Book
			// would open the detail of the row the holder showed before.
			if (clzBookSeries == null) {
				itemView.setOnClickListener(null)
			} else {
				itemView.setOnClickListener { showDetails(clzBookSeries.id) }
			}
		}

		// Inflates against the parent with attachToRoot false, because RecyclerView attaches the
		// view itself.
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpdateResultViewHolder {
			return UpdateResultViewHolder(Objects.requireNonNull(LayoutInflater.from(this@ValueUpdateReportActivityBooks)
				.inflate(R.layout.cell_value_update_result, parent, false))!!)
		}
	}

	/**
	 * Looks up every child view once per holder, so each bind only assigns values. The !! makes a
	 * layout that lacks any of these ids fail as soon as the holder is created.
	 */
	inner class UpdateResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val coverImageView = view.findViewById<ImageView>(R.id.coverImageView)!!
		val titleTextView = view.findViewById<TextView>(R.id.titleTextView)!!
		val authorTextView = view.findViewById<TextView>(R.id.authorTextView)!!
		val isbnFormatTextView = view.findViewById<TextView>(R.id.isbnFormatTextView)!!
		val collectionStatusView = view.findViewById<View>(R.id.collectionStatusView)!!
		val oldValueTextView = view.findViewById<TextView>(R.id.oldValueTextView)!!
		val oldValueImageView = view.findViewById<ImageView>(R.id.oldValueImageView)!!

		val valueDifferenceImageView = view.findViewById<ImageView>(R.id.valueDifferenceImageView)!!
		val valueDifferenceContainer = view.findViewById<ViewGroup>(R.id.valueDifferenceContainer)!!
		val valueDifferenceTextView = view.findViewById<TextView>(R.id.valueDifferenceTextView)!!

		val valueTypeTextView = view.findViewById<TextView>(R.id.valueTypeTextView)!!

		val newValueTextView = view.findViewById<TextView>(R.id.newValueTextView)!!
		val newValueImageView = view.findViewById<ImageView>(R.id.newValueImageView)!!

		init {
			// Set once per holder, because no bind ever changes these paint flags.
			oldValueTextView.paintFlags = oldValueTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
		}
	}

	/**
	 * Handed to the detail wrapper in showDetails. It pops the wrapper's back stack entry through
	 * the back dispatcher, and does nothing when the back stack is empty.
	 */
	private val detailListener = object : DetailFragmentWrapper.Listener {
		override fun backButtonPushed() {
			if (supportFragmentManager.backStackEntryCount > 0) {
				onBackPressedDispatcher.onBackPressed()
			}
		}
	}

	fun showDetails(clzBookSeriesId: Int) {
		// The tag check stops a second wrapper from being added while one is already showing.
		if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_DETAIL_WRAPPER) == null) {
			val license = iapHelper.license

			val list = TIntArrayList()
			list.add(clzBookSeriesId)
			// Loads the partial result for the single tapped id in a coroutine. If the lookup
			// returns nothing, no fragment is added.
			lifecycleScope.launch {
				val partialResults = database.helper.getPartialResultsForCollectibleIds(list, SortOptionProviderBooks.TITLE, license)
				if (partialResults.isNotEmpty()) {
					val fragmentWrapper = DetailFragmentWrapper()

					val transaction = supportFragmentManager.beginTransaction()

					// Adding to the back stack lets back and up remove the wrapper instead of
					// finishing the activity.
					transaction.addToBackStack(null)
					transaction.setCustomAnimations(R.anim.activity_slide_from_bottom, R.anim.activity_slide_to_bottom,
						R.anim.activity_slide_from_bottom, R.anim.activity_slide_to_bottom)
					transaction.add(R.id.coordinatorLayout, fragmentWrapper, FRAGMENT_TAG_DETAIL_WRAPPER)
					transaction.commit()
					// Runs the commit now, so the wrapper is attached before its collectible and
					// listener are set below.
					supportFragmentManager.executePendingTransactions()

					// Only one id was queried, so the first result is the tapped book; the cast
					// fails if the helper returns a different PartialResult type.
					fragmentWrapper.collectible = partialResults.first() as PartialResultBooks

					fragmentWrapper.listener = detailListener
				}
			}
		}
	}

	/**
	 * Filters by currentCollectionStatuses, then orders by the saved sort mode: CHANGE uses
	 * comparatorDifferenceDesc and VALUE uses comparatorValueDesc. Any other value keeps the order
	 * of the parsed results.
	 */
	private fun updateAdapter() {
		var results: MutableList<BookValueUpdateResult> = updateResultSet.bookValueUpdateResults
			.filter { result -> currentCollectionStatuses.contains(result.collectionStatus) }
			.toMutableList()

		if (prefs.getValueReportSortMode() == SortMode.CHANGE) {
			results = results.sortedWith(BookValueUpdateResult.Companion.comparatorDifferenceDesc).toMutableList()
		} else if (prefs.getValueReportSortMode() == SortMode.VALUE) {
			results = results.sortedWith(BookValueUpdateResult.Companion.comparatorValueDesc).toMutableList()
		}

		updateResults = results

		// Totals are computed from the filtered list, so they cover only the rows shown. The
		// collection totals set in onCreate cover the whole collection.
		updateUpdateTotals()

		// Scrolls to the top before the full refresh, so the reordered list starts at its first
		// row.
		recyclerView.scrollToPosition(0)
		adapter.notifyDataSetChanged()


		// Rebuilds the header with the filtered count, e.g. 1 gives "1 update on" and 3 gives "3
		// updates on".
		val text = SpannableStringBuilder()
		text.append(updateResults.size.toString())
		text.append(" update")
		text.append(if (updateResults.size == 1) "" else "s")
		text.append(" on ")

		// The date is shown in bold
		val boldStart = text.length
		text.append(CLZStringUtils.localizedDate(updateResultSet.date, true))
		text.setSpan(StyleSpan(Typeface.BOLD), boldStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		totalBooksUpdatedTextView.text = text
	}

	/**
	 * Sums old, difference and new over updateResults with the BookValueUpdateResult helpers, then
	 * colours the difference badge the same way as the collection totals.
	 */
	private fun updateUpdateTotals() {
		val oldValue = BookValueUpdateResult.Companion.getTotalOldValue(updateResults)
		updateTotalsOldValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(oldValue, prefs.currentClzCurrency)

		val difference = BookValueUpdateResult.Companion.getTotalDifference(updateResults)
		updateTotalsDifferenceTextView.text = PriceStringUtils.toPriceStringWithCurrency(difference, prefs.currentClzCurrency)

		val newValue = BookValueUpdateResult.Companion.getTotalNewValue(updateResults)
		updateTotalsNewValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(newValue, prefs.currentClzCurrency)

		if (difference.compareTo(ZERO) == 1) {
			updateTotalsDifferenceImageView.setImageResource(R.drawable.ic_north_24px)
			updateTotalsDifferenceContainer.setBackgroundResource(R.drawable.rounded_green_background)
		} else if (difference.compareTo(ZERO) == -1) {
			updateTotalsDifferenceImageView.setImageResource(R.drawable.ic_south_24px)
			updateTotalsDifferenceContainer.setBackgroundResource(R.drawable.rounded_red_background)

		} else if (difference.compareTo(ZERO) == 0) {
			updateTotalsDifferenceImageView.setImageResource(0)
			updateTotalsDifferenceContainer.setBackgroundResource(0)
			updateTotalsDifferenceTextView.text = "-"
		}

	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// The up button goes through the back dispatcher, so it behaves like a system back press
		// and closes an open detail fragment first.
		if (item.itemId == android.R.id.home) {
			onBackPressedDispatcher.onBackPressed()
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	enum class SortMode(val id: Int) {
		CHANGE(0),
		VALUE(1);

		companion object {
			fun sortModeForId(id: Int): ValueUpdateReportActivityBooks.SortMode {
				// Maps a stored integer back to a mode and falls back to CHANGE when no id
				// matches, e.g. 1 gives VALUE and 7 gives CHANGE.
				return values().firstOrNull { itr -> itr.id == id } ?: CHANGE
			}
		}
	}
}
