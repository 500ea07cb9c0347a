/*
 * Builds the book version of the pre-fill dialog as a scrolling form with location, owner,
 * purchase date, store, price, quantity and tags editors. The editors are seeded from BookPrefs
 * and their values are written back there. initializeViewsWith must run before
 * getViewHierarchyWith, setInitialValues, getQuickFillData and saveQuickFillValues, because each
 * of those reads the lateinit editors that only it assigns. getQuickFillData packs the live editor
 * values into a QuickFillDataBooks. saveQuickFillValues stores the same values as the next
 * session's starting values.
 */
package com.renvinia.android.add

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.renvinia.CLZUtils
import com.renvinia.android.AppConstants
import com.renvinia.android.BookPrefs
import com.renvinia.android.database.Database
import com.renvinia.android.edit.EditDateView
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditMultipleLookUpItem
import com.renvinia.android.edit.EditNumberField
import com.renvinia.android.edit.EditPriceField
import com.renvinia.android.edit.NewLookUpItemListenerImpl
import com.renvinia.android.edit.NewMultipleLookUpItemFieldListenerImpl
import com.renvinia.android.edit.setMarginsDp
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.Store
import com.renvinia.android.entity.Tag
import com.renvinia.android.fragment.DatePickerFragment
import com.google.inject.Inject
import com.google.inject.Injector

class QuickFillFragmentBooks : QuickFillFragment() {

    /**
     * Filled by Guice field injection; the three lookup listeners built in initializeViewsWith
     * take appConstants, database and injector, so injection has to finish first.
     */
    @Inject private lateinit var appConstants: AppConstants
    @Inject private lateinit var database: Database
    @Inject private lateinit var injector: Injector
    @Inject private lateinit var prefs: BookPrefs

    /**
     * Fixed texts returned unchanged by getToolBarTitle and getAlwaysShowText.
     */
    private val toolBarTitle = "Pre-fill Book Details"
    private val alwaysShowText = "Show Pre-fill screen when adding books"

    /**
     * Assigned only in initializeViewsWith; reading any of these before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var quantityEdit: EditNumberField
    private lateinit var locationEdit: EditLookUpItem
    private lateinit var ownerEdit: EditLookUpItem
    private lateinit var purchaseDateEdit: EditDateView
    private lateinit var purchaseStoreEdit: EditLookUpItem
    private lateinit var purchasePriceEdit: EditPriceField
    private lateinit var tagsEdit: EditMultipleLookUpItem

    override fun getViewHierarchyWith(context: Context): View {

        // Lays out three horizontal rows holding two editors each, then the tags editor across the
        // full width, all inside one ScrollView so the form can scroll when it is taller than the
        // dialog.
        val scrollView = ScrollView(context)
        scrollView.addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL

            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                // Each row fills the parent's width and has weight 0, so the vertical container
                // sizes it by its content rather than stretching it.
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0f)

                // A width of 0 with weight 1 makes the two editors in a row share its width
                // equally; a 400dp row gives each about 200dp, less its margins.
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMarginsDp(4, 2)
                }.also { locationEdit.layoutParams = it }
                // The editors are reused objects, and Android's addView throws
                // IllegalStateException for a view that already has a parent, so this layout can
                // be built only once per set of editors unless they are recreated.
                locationEdit.let { addView(it) }

                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMarginsDp(4, 2)
                }.also { ownerEdit.layoutParams = it }
                ownerEdit.let { addView(it) }
            })

            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0f)

                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    // The date editor uses the four-argument margin form, unlike the two-argument
                    // form used by the store editor beside it.
                    setMarginsDp(4, 7, 4, 2)
                }.also { purchaseDateEdit.layoutParams = it }
                purchaseDateEdit.let { addView(it) }

                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMarginsDp(4, 2)
                }.also { purchaseStoreEdit.layoutParams = it }
                purchaseStoreEdit.let { addView(it) }
            })

            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0f)

                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMarginsDp(4, 2)
                }.also { purchasePriceEdit.layoutParams = it }
                purchasePriceEdit.let { addView(it) }

                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMarginsDp(4, 2)
                }.also { quantityEdit.layoutParams = it }
                quantityEdit.let { addView(it) }
            })

            // Tags get their own full-width row with weight 0 instead of sharing a row.
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4, 4, 2)
            }.also { tagsEdit.layoutParams = it }
            tagsEdit.let { addView(it) }
        })

        return scrollView
    }

    override fun initializeViewsWith(context: Context) {

        quantityEdit = EditNumberField(context, "Quantity")
        // Each lookup editor gets a listener tied to the entity class of its items and to this
        // fragment.
        locationEdit = EditLookUpItem(context, "Location", NewLookUpItemListenerImpl(Location::class.java,
                appConstants, database, injector, this))

        ownerEdit = EditLookUpItem(context, "Owner", NewLookUpItemListenerImpl(Owner::class.java,
                appConstants, database, injector, this))

        // Tapping the date button opens a DatePickerFragment that starts at the editor's current
        // year, month and day. The pick callback writes the chosen values back into the same
        // editor. It is shown through childFragmentManager, so the picker belongs to this
        // fragment.
        purchaseDateEdit = EditDateView(context, "Purchase Date", object : EditDateView.EditDateViewListener {
            override fun pickDateButtonPushed() {
                DatePickerFragment.newInstance(purchaseDateEdit.dateYear, purchaseDateEdit.dateMonth, purchaseDateEdit.dateDay,
                        object : DatePickerFragment.OnDatePickListener {
                            override fun onDatePicked(fragment: DatePickerFragment, year: Int, month: Int, day: Int) {
                                purchaseDateEdit.dateYear = year
                                purchaseDateEdit.dateMonth = month
                                purchaseDateEdit.dateDay = day
                            }
                        }).show(childFragmentManager, "fragment_tag_edit_date")
            }
        })

        purchaseStoreEdit = EditLookUpItem(context, "Purchase Store", NewLookUpItemListenerImpl(Store::class.java,
                appConstants, database, injector, this))

        purchasePriceEdit = EditPriceField(context, "Purchase Price")

        // The false argument is passed to EditMultipleLookUpItem as given.
        tagsEdit = EditMultipleLookUpItem(context, "Tags", false, NewMultipleLookUpItemFieldListenerImpl(Tag::class.java,
                appConstants, database, injector, this))
    }

    /**
     * The base class's setup runs first, then every editor is loaded from the last saved pre-fill
     * values.
     */
    override fun setInitialValues() {
        super.setInitialValues()

        locationEdit.value = prefs.lastPreFillLocation
        ownerEdit.value = prefs.lastPreFillOwner
        // When the today default is on, today's date replaces the stored date. For example, a last
        // saved date in an earlier year still opens as today.
        if (prefs.fieldDefaultTodayPurchase) {
            purchaseDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
        } else {
            purchaseDateEdit.setDate(prefs.lastPreFillPurchaseDateYear, prefs.lastPreFillPurchaseDateMonth,
                    prefs.lastPreFillPurchaseDateDay)
        }
        purchaseStoreEdit.value = prefs.lastPreFillPurchaseStore
        purchasePriceEdit.decimalValue = prefs.lastQuickFillPurchasePrice
        quantityEdit.setValue(prefs.lastQuickFillQuantity)
        tagsEdit.values = prefs.lastPreFillTags
    }

    /**
     * Reads the editors at the moment of the call, so it reflects any edits made since
     * setInitialValues.
     */
    override fun getQuickFillData(): QuickFillData {

        return QuickFillDataBooks(
                locationEdit.value,
                ownerEdit.value,
                purchaseDateEdit.dateYear, purchaseDateEdit.dateMonth, purchaseDateEdit.dateDay,
                purchaseStoreEdit.value,
                purchasePriceEdit.decimalValue,
                quantityEdit.intValue,
                tagsEdit.values)
    }

    /**
     * Writes back every value that setInitialValues reads, so the next dialog opens with these
     * values. The stored date is still replaced by today at the next opening if the today default
     * is on.
     */
    override fun saveQuickFillValues() {
        super.saveQuickFillValues()

        prefs.lastPreFillLocation = locationEdit.value
        prefs.lastPreFillOwner = ownerEdit.value
        prefs.lastPreFillPurchaseDateYear = purchaseDateEdit.dateYear
        prefs.lastPreFillPurchaseDateMonth = purchaseDateEdit.dateMonth
        prefs.lastPreFillPurchaseDateDay = purchaseDateEdit.dateDay
        prefs.lastPreFillPurchaseStore = purchaseStoreEdit.value
        prefs.lastQuickFillPurchasePrice = purchasePriceEdit.decimalValue
        prefs.lastQuickFillQuantity = quantityEdit.intValue
        prefs.lastPreFillTags = tagsEdit.values
    }

    /**
     * Dialog size in dp, used by the base class.
     */
    override fun desiredDialogHeightDP(): Int = 580

    override fun desiredDialogWidthDP(): Int = 400

    override fun getToolBarTitle(): String = toolBarTitle

    override fun getAlwaysShowText(): String = alwaysShowText

    /**
     * Only location, owner and store are copied from the field defaults. The date changes only
     * when the today default is on; otherwise the previous pre-fill date is kept. Price, quantity
     * and tags are not touched.
     */
    override fun copyFieldDefaultsToPrefill() {
        prefs.lastPreFillLocation = prefs.fieldDefaultLocation
        prefs.lastPreFillOwner = prefs.fieldDefaultOwner
        prefs.lastPreFillPurchaseStore = prefs.fieldDefaultStore
        if (prefs.fieldDefaultTodayPurchase) {
            prefs.lastPreFillPurchaseDateYear = CLZUtils.todayYear()
            prefs.lastPreFillPurchaseDateMonth = CLZUtils.todayMonth()
            prefs.lastPreFillPurchaseDateDay = CLZUtils.todayDayOfMonth()
        }
    }

}
