/*
 * Shows one book search result and fills in more detail once the result's detail XML is available.
 * onViewCreated prepares the views and calls loadSearchResult. That calls
 * showDetailsForSearchResult, which fills the basic fields, then reuses the XML cached on the
 * result or downloads it and passes it to updateDetailsWithXml. updateDetailsWithXml sets
 * coverFront and coverBack, which toggleCovers reads; coverToDisplay decides how
 * updateCoverIndicator tints the indicators. Views exist only between onCreateView and
 * onDestroyView, so coroutines check view before touching binding.
 */
package com.renvinia.android.add

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.renvinia.R
import com.renvinia.android.AppConstantsBooks
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.ClzId
import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.NetworkResult
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.ebay.BookEbayLinkFetcher
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.preferences.EbaySearchFilter
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.ThemeUtil
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt.Companion.getBigDecimalForPath
import com.renvinia.android.util.VTDHelpKt.Companion.getStringForPath
import com.renvinia.android.util.getEbayRegion
import com.renvinia.android.util.getShowEbayLinks
import com.renvinia.javamobile.android.books.databinding.FragmentBookSearchResultBinding
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.coroutines.launch

class BookSearchResultFragment : SearchResultFragment() {
	
	private var _binding: FragmentBookSearchResultBinding? = null
	/**
	 * Throws if read while _binding is null, that is, before onCreateView or after onDestroyView.
	 */
	private val binding get() = _binding!!
	
	/**
	 * These are taken from the application instance when the fragment is constructed.
	 */
	val prefs: BookPrefs = CLZApplicationBooks.instance.prefs
	val iapHelper: IapHelperBooks = CLZApplicationBooks.instance.iapHelper
	val appConstants: AppConstantsBooks = CLZApplicationBooks.instance.appConstants
	private val database: BookDatabase = CLZApplicationBooks.instance.database
	/**
	 * Starts at FRONT; toggleCovers flips it and updateCoverIndicator reads it.
	 */
	private var coverToDisplay: Cover = Cover.FRONT
	/**
	 * Both stay null until updateDetailsWithXml reads the XML, so a toggle before then has no URL
	 * to load.
	 */
	private var coverFront: String? = null
	private var coverBack: String? = null

	/**
	 * Does nothing without a view, and silently ignores results that are not
	 * CoreSearchResultBooks.
	 */
	override fun loadSearchResult() {
		if (view == null) {
			return
		}

		(searchResult as? CoreSearchResultBooks)?.also {
			showDetailsForSearchResult(it)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		_binding = FragmentBookSearchResultBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Releases the view hierarchy; any later binding access throws, which is why the
		// asynchronous code checks view first.
		_binding = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		// The value line is hidden and the loading overlay is transparent until the XML and a
		// cover toggle change them.
		binding.valueTextView.visibility = View.GONE
		binding.coverLoadingFrameLayout.alpha = 0f
		binding.coverIndicatorLayout.setOnClickListener { _ -> toggleCovers() }
		updateCoverIndicator()

		// The cover indicator appears only once updateDetailsWithXml finds a back cover.
		binding.coverIndicatorLayout.visibility = View.GONE
		binding.coverIndicatorSpacer.visibility = View.GONE

		// Setup Find On eBay text
		val textView = binding.findOnEbayTextView
		val spannableString = SpannableStringBuilder().apply {
			val start = length
			val ssb = UnderlineSpan()

			append("Find on eBay")
			// start is 0 because the builder is empty, so the underline covers the whole appended
			// text.
			setSpan(ssb, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
		}
		textView.text = spannableString

		// Load search result
		loadSearchResult()
	}

	private fun showDetailsForSearchResult(result: CoreSearchResultBooks) {
		if (view == null) return

		// If there is an override cover, then display that
		var frontCoverUrlToUse: String? = result.overrideFrontCover
		// An empty override counts as missing, so an override of "" falls back to coverLargeUrl.
		if (frontCoverUrlToUse.isNullOrEmpty()) {
			frontCoverUrlToUse = result.coverLargeUrl
		}

		// Display the collection status
		updateExistsIcon(result.id)

		// Load the cover image
		val picasso = Picasso.get().load(frontCoverUrlToUse)
		picasso.placeholder(R.drawable.cover_placeholder_thumb)
		picasso.into(binding.coverImageView, null)
		// The listener receives the same URL as the cover image.
		listener?.shouldLoadBackdrop(frontCoverUrlToUse)

		// Set the title
		binding.titleTextView.text =  result.title

		// Set up authors
		if (result.author.isNullOrEmpty()) {
			binding.authorTextView.visibility = View.GONE
		} else {
			binding.authorTextView.visibility = View.VISIBLE
			binding.authorTextView.text = result.author
		}

		// Set the format
		if (result.format.isNullOrEmpty()) {
			binding.formatTextView.visibility = View.GONE
		} else {
			binding.formatTextView.visibility = View.VISIBLE
			binding.formatTextView.text = result.format
		}

		// Set the publisher & publication year
		val publisher = result.publisher
		val publicationYear = result.publicationYear
		// For example, publisher "X" and year "2001" give "X (2001)", only a year gives "2001",
		// and neither gives "", which hides the view.
		val publisherAndPublishYearString =
			if (!publisher.isNullOrEmpty() && !publicationYear.isNullOrEmpty()) {
				"$publisher ($publicationYear)"
			} else if (!publisher.isNullOrEmpty()) {
				publisher
			} else if (!publicationYear.isNullOrEmpty()) {
				publicationYear
			} else {
				""
			}

		if (publisherAndPublishYearString.isEmpty()) {
			binding.publisherYearTextView.visibility = View.GONE
		} else {
			binding.publisherYearTextView.visibility = View.VISIBLE
			binding.publisherYearTextView.text = publisherAndPublishYearString
		}

		//set the barcode/isbn
		if (result.isbn.isNullOrEmpty()) {
			binding.barcodeTextView.visibility = View.GONE
		} else {
			binding.barcodeTextView.text = result.isbn
			binding.barcodeTextView.visibility = View.VISIBLE
		}

		// A tap opens the popup only when the display front cover is non-empty; otherwise no
		// listener is set here.
		result.getDisplayFrontCover()?.also { displayCover ->
			if (displayCover.isNotEmpty()) {
				binding.coverImageView.setOnClickListener {
					listener?.shouldShowCoverPopUp(displayCover)
                }
			}
		}

		// Stops if the fragment is detached, because the detail request needs a context.
		val context = this.context ?: return
		
		// Check if the xml for this search result has already been loaded and then use it to show
		// plot, value, and cover indicator
		if (result.resultXML.isNullOrEmpty()) {
			lifecycleScope.launch {
				val xmlResponse = result.searchDetails(context, iapHelper, prefs, appConstants)
				if (xmlResponse.isError) {
					return@launch
				}

				val responseString = xmlResponse.result
				if (responseString.isNullOrEmpty()) {
					return@launch
				}

				// The XML is cached before the view check, so it is kept even if the view was
				// destroyed during the request. Errors or empty responses leave the plot and value
				// untouched.
				result.resultXML = responseString
				if (view == null) {
					return@launch
				}
				updateDetailsWithXml(responseString)
			}
		} else {
			updateDetailsWithXml(result.resultXML!!)
		}
	}

	private fun toggleCovers() {
		
		// Flips the displayed side and picks the URL for the new side.
		val coverUrl = if (coverToDisplay == Cover.FRONT) {
			coverToDisplay = Cover.BACK
			coverBack
		} else {
			coverToDisplay = Cover.FRONT
			coverFront
		}
		
		// Replaces the tap listener so the popup shows the side now displayed; the guard skips it
		// when the fragment is not added or its state is saved.
		binding.coverImageView.setOnClickListener {
			if (isAdded && !childFragmentManager.isStateSaved && view != null && coverUrl != null) {
				listener?.shouldShowCoverPopUp(coverUrl)
			}
		}

		if (coverUrl != null) {
			val popupResource = context?.resources
			if (popupResource != null) {
				// Fades the overlay in while loading, and both callbacks below fade it out again.
				binding.coverLoadingFrameLayout.animate()
					.alpha(1.0f)
					.setListener(null)
					.setDuration(popupResource.getInteger(android.R.integer.config_shortAnimTime).toLong())

				// noPlaceholder keeps the current image visible until the new one arrives.
				Picasso.get().load(coverUrl).noPlaceholder().into(binding.coverImageView, object : Callback {
					override fun onSuccess() {
						if (view != null) {
							binding.coverLoadingFrameLayout.animate()
								.alpha(0.0f)
								.setListener(null)
								.setDuration(popupResource.getInteger(android.R.integer.config_shortAnimTime).toLong())
						}
					}

					override fun onError(e: Exception) {
						if (view != null) {
							binding.coverLoadingFrameLayout.animate()
								.alpha(0.0f)
								.setListener(null)
								.setDuration(popupResource.getInteger(android.R.integer.config_shortAnimTime).toLong())
						}

					}
				})
			}
		}
		// The indicator follows coverToDisplay even when the new side has no URL.
		updateCoverIndicator()
	}

	private fun updateCoverIndicator() {
		// The displayed side's indicator gets the primary text color and the other side gets the
		// secondary color.
		val context = this.context ?: return
		val textColorPrimary = ThemeUtil.getTextColorPrimary(context)
		val textColorSecondary = ThemeUtil.getTextColorSecondary(context)

		if (coverToDisplay == Cover.FRONT) {
			binding.frontCoverIndicator.imageTintList = ColorStateList.valueOf(textColorPrimary)
			binding.backCoverIndicator.imageTintList = ColorStateList.valueOf(textColorSecondary)
		} else {
			binding.frontCoverIndicator.imageTintList = ColorStateList.valueOf(textColorSecondary)
			binding.backCoverIndicator.imageTintList = ColorStateList.valueOf(textColorPrimary)
		}
	}

	fun updateDetailsWithXml(xmlString: String) {
		// Returns without changes if the string cannot be turned into a navigator.
		val nav = VTDHelp.navigatorInRootForXMLString(xmlString) ?: return

		// Load plot
		binding.plotTextView.text = nav.getStringForPath("booklist/book/mainsection/plot")

		// Update collection status icon
		updateExistsIcon(nav.getStringForPath("booklist/book/clzbookid"))

		// Set text for price (value and MSRP)
		val value = nav.getBigDecimalForPath("booklist/book/values/corevalue")
		val msrp = nav.getBigDecimalForPath("booklist/book/values/msrp")

		// With msrp 20 and value 15, and value downloads enabled, the text is the MSRP string,
		// then " | ", then "Value: " and the value string. The text view is shown even when both
		// values are absent and the text is empty.
		val valueStrings = mutableListOf<String>()

		// Only an MSRP makes the value icon visible.
		if (msrp != null) {
			binding.valueImageView.visibility = View.VISIBLE
			val currentCurrency = prefs.currentClzCurrency
			valueStrings.add(PriceStringUtils.toPriceStringWithCurrency(msrp, currentCurrency))
		}
		if (value != null && prefs.getDownloadValues()) {
			val currentCurrency = prefs.currentClzCurrency
			valueStrings.add("Value: " + PriceStringUtils.toPriceStringWithCurrency(value, currentCurrency))
		}

		binding.valueTextView.text = valueStrings.joinToString(" | ")
		binding.valueTextView.visibility = View.VISIBLE


		// Set up the eBay link if enabled
		val coreSearchResultBooks = searchResult as? CoreSearchResultBooks
		// The link appears only when eBay links are enabled and the result is a book result.
		if (coreSearchResultBooks != null && prefs.getShowEbayLinks()) {
			binding.findOnEbayLinearLayout.visibility = View.VISIBLE
			binding.findOnEbayLinearLayout.setOnClickListener { 
				updateDetailsWithXmlLambda(this, coreSearchResultBooks, it)
			}
		} else {
			binding.findOnEbayLinearLayout.visibility = View.GONE
		}

		// Set the cover indicator
		coverFront = nav.getStringForPath("booklist/book/coverfront")
		coverBack = nav.getStringForPath("booklist/book/coverback2")
		// Only a non-empty back cover shows the indicator; nothing here hides it again.
		if (!coverBack.isNullOrEmpty()) {
			binding.coverIndicatorLayout.visibility = View.VISIBLE
			binding.coverIndicatorSpacer.visibility = View.VISIBLE
		}
	}
	
	/**
	 * On tap, builds the eBay input from the result and fetches a link using SHOW_ALL and the
	 * saved region. On success it opens the link with ACTION_VIEW; on error it does nothing.
	 */
	private fun updateDetailsWithXmlLambda(
		fragment: BookSearchResultFragment,
		coreSearchResultBooks: CoreSearchResultBooks,
		view: View
	) {
		val context = fragment.context ?: return
		fragment.lifecycleScope.launch {
			val input = BookEbayLinkFetcher.BookInput.getInputWithSearchResult(coreSearchResultBooks)
			when (val linkResponse =
				BookEbayLinkFetcher().getEbayLink(
					context,
					fragment.prefs,
					input,
					EbaySearchFilter.SHOW_ALL,
					fragment.prefs.getEbayRegion()
				)
			) {
				is NetworkResult.Error -> {
				}
				is NetworkResult.Success -> {
					val url = Uri.parse(linkResponse.data)
					val i = Intent(Intent.ACTION_VIEW, url)
					startActivity(i)
				}
			}
		}
	}

	/**
	 * Wraps id in ClzId and queries the current collection; a found status sets the badge's color
	 * and icon, and no status hides the badge. The view check comes after the database call
	 * because the view may be destroyed in the meantime.
	 */
	private fun updateExistsIcon(id: String?) {
		lifecycleScope.launch {
			val existCollectionStatus = database.helper
				.getExistingCollectibleIds(ClzId(id), true, prefs.currentCollectionHash)
				.existCollectionStatus
			if (view == null) {
				return@launch
			}
			if (existCollectionStatus != null) {
				binding.collectionStatusFrameLayout.visibility = View.VISIBLE
				binding.collectionStatusBackgroundColorFrameLayout.setBackgroundResource(existCollectionStatus.listBarColor)
				binding.collectionStatusImageView.setImageResource(existCollectionStatus.resIDForListIcon)
			} else {
				binding.collectionStatusFrameLayout.visibility = View.GONE
			}
		}
	}
}
