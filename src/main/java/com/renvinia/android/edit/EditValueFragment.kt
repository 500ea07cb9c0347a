/*
 * Builds the "Value" edit tab for a Book: value, store, purchase, signed-by and sale fields, plus
 * an optional eBay sold-listings link. onCreateView creates every field view and must run before
 * any other member touches them. The tablet and phone builders then arrange the views, and
 * removeEditViewsFromParent detaches them again. Book data enters through loadFromCollectible or
 * applyPrefill and leaves through saveToCollectible. MyViewModel keeps a snapshot taken by
 * recordInitialValues, which getModifiedFieldNames compares against the live views, and a copy of
 * the current values that saveCurrentValuesToViewModel and loadValuesFromViewModel write and read.
 */
package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.add.PreFillDataBooks
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.SignedBy
import com.renvinia.android.entity.Store
import com.renvinia.android.util.getShowEbayLinks
import com.renvinia.android.util.notEqualsIgnoreNull
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * Load and save act only on Book instances; any other Collectible is returned from unchanged.
 */
class EditValueFragment : EditBaseFragmentMaterial() {

	/**
	 * Scoped to this fragment; its properties are backed by a SavedStateHandle, so they outlive
	 * recreation of the view.
	 */
	private val viewModel: MyViewModel by viewModels()

	/**
	 * The lateinit views are assigned only in onCreateView; reading one earlier throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var myValueEdit: EditPriceField
	lateinit var coreValueEdit: EditCorePriceView

	private lateinit var retailPriceEdit: EditPriceField
	private lateinit var storeEdit: EditLookUpItem
	lateinit var purchaseDateEdit: EditDateView
	private lateinit var purchasePriceEdit: EditPriceField
	private lateinit var signedByEdit: EditMultipleLookUpItem
	private lateinit var priceSoldEdit: EditPriceField
	lateinit var soldDateEdit: EditDateView
	/**
	 * Read from the application singleton once, when the fragment object is constructed.
	 */
	val prefs = CLZApplicationBooks.instance.prefs
	val iapHelper = CLZApplicationBooks.instance.iapHelper
	val appConstants = CLZApplicationBooks.instance.appConstants

	/**
	 * Inflated in onCreateView, but placed in a hierarchy only when the eBay-links preference is
	 * on.
	 */
	private lateinit var ebayLayout: LinearLayout

	override fun getTabTitle(): String = "Value"

	override fun configureForAddManually() {}

	/**
	 * Strikes through the core value whenever the user has their own value: an empty my-value
	 * field gives null and no strike, while 12.50 gives a strike.
	 */
	private fun updateStrikeThrough() {
		coreValueEdit.setStrikeThrough = myValueEdit.decimalValue != null
	}

	/**
	 * Both layout builders add these same view instances to new parents, and Android's addView
	 * throws if a child already has a parent, so each view is detached first.
	 */
	override fun removeEditViewsFromParent() {
		myValueEdit.removeFromParent()
		coreValueEdit.removeFromParent()
		storeEdit.removeFromParent()
		purchaseDateEdit.removeFromParent()
		purchasePriceEdit.removeFromParent()
		retailPriceEdit.removeFromParent()
		signedByEdit.removeFromParent()
		priceSoldEdit.removeFromParent()
		soldDateEdit.removeFromParent()
		ebayLayout.removeFromParent()
	}

	/**
	 * Store is this tab's only single-choice lookup field.
	 */
	public override fun getAllEditLookUpItemFields(): List<EditLookUpItem> = listOf(storeEdit)

	/**
	 * Signed By is this tab's only multiple-choice lookup field.
	 */
	public override fun getAllEditMultipleLookUpItemFields(): List<EditMultipleLookUpItem> = listOf(signedByEdit)

	/**
	 * Holds two parallel sets of properties, a snapshot taken when editing starts and the latest
	 * values. Each date is stored as separate year, month and day ints that default to 0 when
	 * nothing is saved.
	 */
	class MyViewModel(handle: SavedStateHandle) : ViewModel() {

		// Initial field values.
		var initialMyValue by handle.delegate<BigDecimal?>()
		var initialCoreValue by handle.delegate<BigDecimal?>()
		var initialStore by handle.delegate<String?>()
		var initialPurchaseDateYear by handle.delegate(0)
		var initialPurchaseDateMonth by handle.delegate(0)
		var initialPurchaseDateDay by handle.delegate(0)
		var initialPurchasePrice by handle.delegate<BigDecimal?>()
		var initialCoverPrice by handle.delegate<BigDecimal?>()
		// Defaults to an empty list rather than null, so list comparison needs no null check.
		var initialSignedBy by handle.delegate<List<String>>(emptyList())
		var initialPriceSold by handle.delegate<BigDecimal?>()
		var initialSoldDateYear by handle.delegate(0)
		var initialSoldDateMonth by handle.delegate(0)
		var initialSoldDateDay by handle.delegate(0)

		// Current field values.
		var myValue by handle.delegate<BigDecimal?>()
		var coreValue by handle.delegate<BigDecimal?>()
		var condition by handle.delegate<String?>()
		var store by handle.delegate<String?>()
		var purchaseDateYear by handle.delegate(0)
		var purchaseDateMonth by handle.delegate(0)
		var purchaseDateDay by handle.delegate(0)
		var purchasePrice by handle.delegate<BigDecimal?>()
		var coverPrice by handle.delegate<BigDecimal?>()
		var signedBy by handle.delegate<List<String>>(emptyList())
		var priceSold by handle.delegate<BigDecimal?>()
		var soldDateYear by handle.delegate(0)
		var soldDateMonth by handle.delegate(0)
		var soldDateDay by handle.delegate(0)
		// Set from the book in loadFromCollectible and read by the update-value button, so the
		// button still has the id after recreation.
		var clzId by handle.delegate<String?>()
	}

	// Initial field values.
	public override fun recordInitialValues() {
		// Snapshot used by getModifiedFieldNames. It must run after the views are filled; taken
		// earlier, it would hold nulls and zeros, and every loaded value would then count as
		// modified.
		viewModel.initialMyValue = myValueEdit.decimalValue
		viewModel.initialCoreValue = coreValueEdit.value
		viewModel.initialSignedBy = signedByEdit.values
		viewModel.initialStore = storeEdit.value
		viewModel.initialPurchaseDateYear = purchaseDateEdit.dateYear
		viewModel.initialPurchaseDateMonth = purchaseDateEdit.dateMonth
		viewModel.initialPurchaseDateDay = purchaseDateEdit.dateDay
		viewModel.initialPurchasePrice = purchasePriceEdit.decimalValue
		viewModel.initialCoverPrice = retailPriceEdit.decimalValue
		viewModel.initialPriceSold = priceSoldEdit.decimalValue
		viewModel.initialSoldDateYear = soldDateEdit.dateYear
		viewModel.initialSoldDateMonth = soldDateEdit.dateMonth
		viewModel.initialSoldDateDay = soldDateEdit.dateDay
	}

	// Current field values.
	public override fun saveCurrentValuesToViewModel() {
		// Field list must mirror loadValuesFromViewModel; a field written here but not restored
		// there, or the reverse, loses its value across recreation.
		viewModel.myValue = myValueEdit.decimalValue
		viewModel.coreValue = coreValueEdit.value
		viewModel.store = storeEdit.value
		viewModel.purchaseDateYear = purchaseDateEdit.dateYear
		viewModel.purchaseDateMonth = purchaseDateEdit.dateMonth
		viewModel.purchaseDateDay = purchaseDateEdit.dateDay
		viewModel.purchasePrice = purchasePriceEdit.decimalValue
		viewModel.coverPrice = retailPriceEdit.decimalValue
		viewModel.signedBy = signedByEdit.values
		viewModel.priceSold = priceSoldEdit.decimalValue
		viewModel.soldDateYear = soldDateEdit.dateYear
		viewModel.soldDateMonth = soldDateEdit.dateMonth
		viewModel.soldDateDay = soldDateEdit.dateDay
	}

	/**
	 * Copies the book into the views and stores its id in the view model for the update-value
	 * button.
	 */
	public override fun loadFromCollectible(collectible: Collectible) {
		val book = collectible as? Book ?: return
		myValueEdit.decimalValue = book.myValueDecimal
		coreValueEdit.value = book.coreValueDecimal
		storeEdit.value = book.storeString
		purchaseDateEdit.setDate(book.purchaseDateYear, book.purchaseDateMonth, book.purchaseDateDay)
		purchasePriceEdit.decimalValue = book.purchasePriceDecimal
		retailPriceEdit.decimalValue = book.coverPriceDecimal
		signedByEdit.setValues(book.signedByStringList)
		val clzID = book.clzID
		viewModel.clzId = clzID
		// The refresh button is hidden for a null, empty or "0" id, or when value downloads are
		// turned off in prefs; for example, id "0" hides it even when downloads are on.
		coreValueEdit.forceRefreshButtonHidden = (
			clzID.isNullOrEmpty() || clzID == "0" || !prefs.getDownloadValues())
		priceSoldEdit.decimalValue = book.soldPriceDecimal
		soldDateEdit.setDate(book.soldDateYear, book.soldDateMonth, book.soldDateDay)
	}

	/**
	 * A blank my value, purchase price or retail price is written as zero, while a blank core
	 * value or sold price stays null; a cleared purchase price therefore saves as 0.
	 */
	public override fun saveToCollectible(collectible: Collectible) {
		val book = collectible as? Book ?: return
		book.myValueDecimal = myValueEdit.decimalValue ?: BigDecimal.ZERO
		book.coreValueDecimal = coreValueEdit.value
		book.setStore(storeEdit.value)
		book.setPurchaseDateYear(purchaseDateEdit.dateYear)
		book.setPurchaseDateMonth(purchaseDateEdit.dateMonth)
		book.setPurchaseDateDay(purchaseDateEdit.dateDay)
		book.purchasePriceDecimal = purchasePriceEdit.decimalValue ?: BigDecimal.ZERO
		book.setSignedBy(signedByEdit.values)
		book.coverPriceDecimal = retailPriceEdit.decimalValue ?: BigDecimal.ZERO
		book.soldPriceDecimal = priceSoldEdit.decimalValue
		book.setSoldDateYear(soldDateEdit.dateYear)
		book.setSoldDateMonth(soldDateEdit.dateMonth)
		book.setSoldDateDay(soldDateEdit.dateDay)
	}

	// restore values from view model
	public override fun loadValuesFromViewModel() {
		// Restores the views from the saved copy; clzId is not touched here because it lives only
		// in the view model.
		myValueEdit.decimalValue = viewModel.myValue
		coreValueEdit.value = viewModel.coreValue
		storeEdit.value = viewModel.store
		purchaseDateEdit.setDate(
			viewModel.purchaseDateYear, viewModel.purchaseDateMonth, viewModel.purchaseDateDay)
		purchasePriceEdit.decimalValue = viewModel.purchasePrice
		retailPriceEdit.decimalValue = viewModel.coverPrice
		signedByEdit.setValues(viewModel.signedBy)
		// Runs after myValueEdit is restored, so the strike-through matches the restored value.
		updateStrikeThrough()
		priceSoldEdit.decimalValue = viewModel.priceSold
		soldDateEdit.setDate(viewModel.soldDateYear, viewModel.soldDateMonth, viewModel.soldDateDay)
	}

	/**
	 * Each view validates itself; this method only triggers all nine in turn and returns nothing.
	 */
	override fun validateInputs() {
		myValueEdit.validateValue()
		coreValueEdit.validateValue()
		storeEdit.validateValue()
		purchaseDateEdit.validateValue()
		purchasePriceEdit.validateValue()
		retailPriceEdit.validateValue()
		signedByEdit.validateValue()
		priceSoldEdit.validateValue()
		soldDateEdit.validateValue()
	}

	/**
	 * Only the purchase date is checked; an empty list means this tab reports no problem.
	 */
	override fun getCantSaveMessages(): List<String> {
		val list = mutableListOf<String>()
		if (!purchaseDateEdit.enteredDateIsValid()) {
			list.add("Entered purchase date is invalid")
		}
		return list
	}

	/**
	 * Compares each snapshot with the live view. Nullable values use notEqualsIgnoreNull, and
	 * dates are compared part by part, so moving a purchase date one month later adds only
	 * "Purchase Date Month". The signed-by list comparison is order-sensitive, so the same names
	 * in a new order count as a change. The core value is reported as "Value".
	 */
	override fun getModifiedFieldNames(): List<String> {
		val list = mutableListOf<String>()
		if (viewModel.initialMyValue.notEqualsIgnoreNull(myValueEdit.decimalValue)) { list.add("My Value") }
		if (viewModel.initialStore.notEqualsIgnoreNull(storeEdit.value)) { list.add("Store") }
		if (viewModel.initialPurchaseDateYear != purchaseDateEdit.dateYear) { list.add("Purchase Date Year") }
		if (viewModel.initialPurchaseDateMonth != purchaseDateEdit.dateMonth) { list.add("Purchase Date Month") }
		if (viewModel.initialPurchaseDateDay != purchaseDateEdit.dateDay) { list.add("Purchase Date Day") }
		if (viewModel.initialPurchasePrice.notEqualsIgnoreNull(purchasePriceEdit.decimalValue)) { list.add("Purchase Price") }
		if (viewModel.initialCoverPrice.notEqualsIgnoreNull(retailPriceEdit.decimalValue)) { list.add("Retail Price") }
		if (viewModel.initialSignedBy != signedByEdit.values) { list.add("Signed By") }
		if (viewModel.initialCoreValue.notEqualsIgnoreNull(coreValueEdit.value)) { list.add("Value") }
		if (viewModel.initialPriceSold.notEqualsIgnoreNull(priceSoldEdit.decimalValue)) { list.add("Price Sold") }
		if (viewModel.initialSoldDateYear != soldDateEdit.dateYear) { list.add("Sold Date Year") }
		if (viewModel.initialSoldDateMonth != soldDateEdit.dateMonth) { list.add("Sold Date Month") }
		if (viewModel.initialSoldDateDay != soldDateEdit.dateDay) { list.add("Sold Date Day") }
		return list
	}

	/**
	 * Ignores data that is not PreFillDataBooks, and sets a field only when its prefill value is
	 * non-null, so fields without prefill keep their current contents.
	 */
	override fun applyPrefill(data: PrefillData) {
		val prefillData = data as? PreFillDataBooks ?: return
		prefillData.store?.let { storeEdit.value = it }
		// The purchase-date prefill is triggered by the year alone; month and day do nothing
		// without it.
		if (prefillData.purchaseDateYear != null) {
			// When the preference is on, today's date replaces the prefilled date entirely.
			if (prefs.getPrefillUseTodayAsPurchaseDate()) {
				purchaseDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
			} else {
				// A missing month or day becomes 0, so a year with nothing else gives
				// setDate(year, 0, 0).
				purchaseDateEdit.setDate(
					prefillData.purchaseDateYear!!, prefillData.purchaseDateMonth?.toInt() ?: 0, prefillData.purchaseDateDay?.toInt() ?: 0)
			}
		}
		prefillData.purchasePrice?.let { purchasePriceEdit.decimalValue = it }
		prefillData.coverPrice?.let { retailPriceEdit.decimalValue = it }
		prefillData.myValue?.let { myValueEdit.decimalValue = it }
	}

	/**
	 * Clears each field view but leaves the view model and its snapshot unchanged.
	 */
	public override fun clearViews() {
		myValueEdit.clearValue()
		coreValueEdit.clearValue()
		storeEdit.clearValue()
		purchaseDateEdit.clearValue()
		purchasePriceEdit.clearValue()
		retailPriceEdit.clearValue()
		signedByEdit.clearValue()
		priceSoldEdit.clearValue()
		soldDateEdit.clearValue()
	}

	/**
	 * Constructs every field view before delegating to the base class. All other members rely on
	 * these lateinit fields, so they must not be called before this method runs.
	 */
	public override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View? {
		val context = inflater.context

		myValueEdit = EditPriceField(
			context,
			"My Value",
		).apply {
			startIconDrawable = context.getDrawable(R.drawable.ic_person)
			// The negative padding pulls the text closer to the start icon than the default gap.
			textInputEditText.compoundDrawablePadding = CLZUtils.convertDpToPixel(-12)
			// Re-evaluates the core-value strike-through on each change to my value.
			onValueChangedListener = object : OnValueChangedListener<EditTextField> {
				override fun onValueChanged(field: EditTextField) {
					updateStrikeThrough()
				}
			}
		}

		coreValueEdit = EditCorePriceView(
			context,
			"Value",
			prefs.currentClzCurrency!!,
			object : EditCorePriceView.Listener {
				// Reads the id from the view model rather than the book, so it works after
				// recreation. A null or "0" id does nothing; an empty id passes this check, but
				// loadFromCollectible already hides the button for it.
				override fun didPushUpdateValueButton() {
					val saveItemId = viewModel.clzId
					if (saveItemId == null || saveItemId == "0") return
					this@EditValueFragment.didPushUpdateValueButton(saveItemId, context)
				}
			}
		)

		storeEdit = EditLookUpItem(
			context,
			"Purchase Store",
			LookUpItemListenerImpl(Store::class.java),
		)

		// The listener is given the fragment itself.
		purchaseDateEdit = EditDateView(
			context,
			"Purchase Date",
			PurchaseDateListener(this),
		)

		purchasePriceEdit = EditPriceField(
			context,
			"Purchase Price",
		)

		retailPriceEdit = EditPriceField(
			context,
			"Retail Price",
		).apply {
			startIconDrawable = context.getDrawable(com.renvinia.javamobile.android.books.R.drawable.ic_retailprice24)
			textInputEditText.compoundDrawablePadding = CLZUtils.convertDpToPixel(-12)
		}

		signedByEdit = EditMultipleLookUpItem(
			context,
			"Signed By",
			false,
			MultipleLookUpItemFieldListenerImpl(SignedBy::class.java),
		)

		priceSoldEdit = EditPriceField(
			context,
			"Price Sold",
		)

		soldDateEdit = EditDateView(
			context,
			"Date Sold",
			SoldDateListener(this),
		)

		// Inflated without a parent, so the root's XML layout params are ignored; each layout
		// builder assigns its own params before adding the view.
		val layout = LayoutInflater.from(context).inflate(R.layout.ebay_link, null) as LinearLayout
		val findTxt = layout.findViewById<TextView>(R.id.findOnEbayTextView)!!
		// The builder starts empty, so prevLen is 0 and the underline spans indices 0 to 26, the
		// whole phrase; with INCLUSIVE_EXCLUSIVE, text inserted at the start would join the span,
		// while text appended at the end would not.
		val findTxtBldr = SpannableStringBuilder().apply {
			val span = UnderlineSpan()
			val ss = "Find sold listings on eBay"
			val prevLen = length
			append(ss)
			setSpan(span, prevLen, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
		}
		findTxt.text = findTxtBldr
		val weTxt = layout.findViewById<TextView>(R.id.weMayBeCompensatedTextView)!!
		weTxt.text = "CLZ may be compensated\nfor purchases made"

		ebayLayout = layout
		// The click handler receives this fragment and the clicked view.
		ebayLayout.setOnClickListener { v -> onEbayLinkClick(this, v) }

		return super.onCreateView(inflater, container, savedInstanceState)
	}

	/**
	 * Builds a vertical stack of rows inside a ScrollView. The eBay preference decides how the
	 * first rows are arranged, and the rows from signed-by down are always the same.
	 */
	override fun getViewHierarchyForTablet(context: Context): View {
		val mainLayout = LinearLayout(context).apply {
			orientation = LinearLayout.VERTICAL

			if (prefs.getShowEbayLinks()) {
				addView(
					LinearLayout(context).apply {
						orientation = LinearLayout.HORIZONTAL
						// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row spans the width
						// and wraps its height.
						layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

						// A width of 0 with weight 1 splits the row evenly between retail price
						// and core value.
						retailPriceEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
							setMarginsDp(this, 4, 2, 4, 2)
						}
						addView(retailPriceEdit)

						// Core value and the date fields get a fixed 56dp height and a 7dp top
						// margin, unlike the wrap-content price fields with a 2dp top margin.
						coreValueEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1f).apply {
							setMarginsDp(this, 4, 7, 4, 2)
						}
						addView(coreValueEdit)
					}
				)

				addView(
					LinearLayout(context).apply {
						orientation = LinearLayout.HORIZONTAL
						layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

						myValueEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
							setMarginsDp(this, 4, 2, 4, 2)
						}
						addView(myValueEdit)

						// Weight 0 with wrap-content width lets the eBay link take only what it
						// needs, and my value takes the rest.
						ebayLayout.layoutParams = LinearLayout.LayoutParams(-2, -2, 0F).apply {
							setMarginsDp(this, 4, 2, 4, 2)
							gravity = Gravity.CENTER_VERTICAL
						}
						addView(ebayLayout)
					}
				)
			} else {
				addView(
					LinearLayout(context).apply {
						orientation = LinearLayout.HORIZONTAL
						layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

						coreValueEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1f).apply {
							setMarginsDp(this, 4, 7, 4, 2)
						}
						addView(coreValueEdit)

						myValueEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
							setMarginsDp(this, 4, 2, 4, 2)
						}
						addView(myValueEdit)

						retailPriceEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
							setMarginsDp(this, 4, 2, 4, 2)
						}
						addView(retailPriceEdit)
					}
				)
			}

			// Signed By sits alone at full width.
			signedByEdit.layoutParams = LinearLayout.LayoutParams(-1, -2, 1F).apply {
				setMarginsDp(this, 4, 7, 4, 2)
			}
			addView(signedByEdit)

			addView(
				LinearLayout(context).apply {
					orientation = LinearLayout.HORIZONTAL
					layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

					storeEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
						setMarginsDp(this, 4, 2, 4, 2)
					}
					addView(storeEdit)
				}
			)

			addView(
				LinearLayout(context).apply {
					orientation = LinearLayout.HORIZONTAL
					layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

					purchaseDateEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1f).apply {
						setMarginsDp(this, 4, 7, 4, 2)
					}
					addView(purchaseDateEdit)

					purchasePriceEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
						setMarginsDp(this, 4, 2, 4, 2)
					}
					addView(purchasePriceEdit)
				}
			)

			addView(
				LinearLayout(context).apply {
					orientation = LinearLayout.HORIZONTAL
					layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

					soldDateEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1f).apply {
						setMarginsDp(this, 4, 7, 4, 2)
					}
					addView(soldDateEdit)

					priceSoldEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
						setMarginsDp(this, 4, 2, 4, 2)
					}
					addView(priceSoldEdit)
				}
			)
		}

		return ScrollView(context).apply { addView(mainLayout) }
	}

	/**
	 * Matches the tablet layout except in the first rows: with the link shown it adds padding to
	 * the eBay view, and without it, retail price gets a full row of its own above core value and
	 * my value.
	 */
	override fun getViewHierarchyForPhone(context: Context): View {
		val mainLayout = LinearLayout(context).apply {
			orientation = LinearLayout.VERTICAL

			if (prefs.getShowEbayLinks()) {
				addView(
					LinearLayout(context).apply {
						orientation = LinearLayout.HORIZONTAL
						layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

						retailPriceEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
							setMarginsDp(this, 4, 2, 4, 2)
						}
						addView(retailPriceEdit)

						coreValueEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1f).apply {
							setMarginsDp(this, 4, 7, 4, 2)
						}
						addView(coreValueEdit)
					}
				)

				// This 4dp padding on every side is applied only in the phone layout.
				val padding = CLZUtils.convertDpToPixel(4)
				ebayLayout.setPadding(padding, padding, padding, padding)

				addView(
					LinearLayout(context).apply {
						orientation = LinearLayout.HORIZONTAL
						layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

						myValueEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
							setMarginsDp(this, 4, 2, 4, 2)
						}
						addView(myValueEdit)

						ebayLayout.layoutParams = LinearLayout.LayoutParams(-2, -2, 0F).apply {
							setMarginsDp(this, 4, 2, 4, 2)
							gravity = Gravity.CENTER_VERTICAL
						}
						addView(ebayLayout)
					}
				)
			} else {
				// Retail price is added straight into the vertical stack, occupying the full
				// width.
				addView(retailPriceEdit, standardMarginParams)

				addView(
					LinearLayout(context).apply {
						orientation = LinearLayout.HORIZONTAL
						layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

						coreValueEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1f).apply {
							setMarginsDp(this, 4, 7, 4, 2)
						}
						addView(coreValueEdit)

						myValueEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
							setMarginsDp(this, 4, 2, 4, 2)
						}
						addView(myValueEdit)
					}
				)
			}

			signedByEdit.layoutParams = LinearLayout.LayoutParams(-1, -2, 1F).apply {
				setMarginsDp(this, 4, 7, 4, 2)
			}
			addView(signedByEdit)

			addView(
				LinearLayout(context).apply {
					orientation = LinearLayout.HORIZONTAL
					layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

					storeEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
						setMarginsDp(this, 4, 2, 4, 2)
					}
					addView(storeEdit)
				}
			)

			addView(
				LinearLayout(context).apply {
					orientation = LinearLayout.HORIZONTAL
					layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

					purchaseDateEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1f).apply {
						setMarginsDp(this, 4, 7, 4, 2)
					}
					addView(purchaseDateEdit)

					purchasePriceEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
						setMarginsDp(this, 4, 2, 4, 2)
					}
					addView(purchasePriceEdit)
				}
			)

			addView(
				LinearLayout(context).apply {
					orientation = LinearLayout.HORIZONTAL
					layoutParams = LinearLayout.LayoutParams(-1, -2, 0F)

					soldDateEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1f).apply {
						setMarginsDp(this, 4, 7, 4, 2)
					}
					addView(soldDateEdit)

					priceSoldEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
						setMarginsDp(this, 4, 2, 4, 2)
					}
					addView(priceSoldEdit)
				}
			)
		}

		return ScrollView(context).apply { addView(mainLayout) }
	}

	/**
	 * Acts only when the host activity is EditActivityBooks, passing that activity's
	 * ebayFetcherInput to openSoldEbayLink; under any other host the click does nothing.
	 */
	private fun onEbayLinkClick(fragment: EditValueFragment, v: View): Unit {
		(fragment.activity as? EditActivityBooks)?.let { booksActivity ->
			booksActivity.ebayFetcherInput.let { input ->
				fragment.openSoldEbayLink(booksActivity, input)
			}
		}
	}
}
