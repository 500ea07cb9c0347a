/*
 * Turns link taps in a book's detail web view into book actions: adding a read event, changing the
 * rating, managing or opening box set members, showing box set covers and opening an eBay search.
 * Each action runs in lifecycleScope and reloads the book by the web view's partial result id
 * before it saves, refreshes or shows a dialog. Changing the rating takes two steps: handleLinkUrl
 * keeps the book in bookToEdit, and the dialog listener later saves or discards it. In limitedMode
 * the toolbar is hidden and link taps do nothing. prefs is read at construction, while the
 * database and helpers come from the application in onCreate, so links must not be handled before
 * onCreate.
 */
package com.renvinia.android.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZUtils
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.NetworkResult
import com.renvinia.android.showSafely
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.ebay.BookEbayLinkFetcher
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.edit.ManagePickListBoxSetFragment
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.BoxSet
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.main.ChangeRatingDialogFragment
import com.renvinia.android.picklists.PickListInfoProviderBooks
import com.renvinia.android.util.FilePathHelperBooks
import com.renvinia.android.util.getEbayRegion
import com.renvinia.android.util.getEbaySearchFilter
import com.renvinia.android.view.DetailWebView
import kotlinx.coroutines.launch

class CollectibleDetailFragmentBooks : CollectibleDetailFragment() {

    /**
     * Assigned in onCreate from the application. The private setter keeps assignment inside this
     * class, and reading it before onCreate throws because it is lateinit.
     */
    lateinit var database: BookDatabase
        private set

    /**
     * The setter applies toolbar visibility at once. Before a view exists that call does nothing,
     * and onViewCreated applies the value later.
     */
    var limitedMode: Boolean = false
        set(limitedMode) {
            field = limitedMode
            updateBottomBarVisibility()
        }

    private val prefs: BookPrefs
    private lateinit var iapHelper: IapHelperBooks
    private lateinit var filePathHelper: FilePathHelperBooks
    /**
     * Holds the book between opening the rating dialog and that dialog's save or cancel callback.
     * Both callbacks clear it.
     */
    private var bookToEdit: Book? = null

    init {
        prefs = CLZApplicationBooks.instance.prefs
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val application = CLZApplicationBooks.instance
        database = application.database
        iapHelper = application.iapHelper
        filePathHelper = application.filePathHelper
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateBottomBarVisibility()
    }

    /**
     * Limited mode sets the toolbar to GONE, so it takes no layout space, and otherwise to
     * VISIBLE. Nothing happens while the view or toolBar is null.
     */
    fun updateBottomBarVisibility() {
        if (view != null) {
            if (limitedMode) {
                if (toolBar != null) {
                    toolBar!!.visibility = View.GONE
                }
            } else {
                if (toolBar != null) {
                    toolBar!!.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Every path returns true, so each URL counts as handled. The superclass gets the first
     * chance. Custom URLs are then matched by substring in this order, and the first match wins.
     * If a license check fails, the tap is swallowed with no action.
     */
    override fun handleLinkUrl(view: DetailWebView, url: String): Boolean {
        if (!limitedMode) {
            if (!super.handleLinkUrl(view, url)) {
                if (url.contains("://changeread.html")) {
                    if (iapHelper.license.canDoBasicAppStuff()) {
                        lifecycleScope.launch {
                            // A null partialResult falls back to id 0. A missing record or a
                            // non-Book collectible ends the coroutine silently.
                            val coll = database.helper.getCollectible(view.partialResult?.id ?: 0) as? Book
                                ?: return@launch

                            val newReadEventDefaultStatus = prefs.getNewReadEventDefaultStatus()
                            val newReadEventSetStartDateToday = prefs.newReadEventSetStartDateToday
                            val newReadEventSetEndDateToday = prefs.newReadEventSetEndDateToday
                            // Each date part is 0 unless the matching preference asks for today's
                            // date.
                            val todayYearStart = if (newReadEventSetStartDateToday) CLZUtils.todayYear() else 0
                            val todayMonthStart = if (newReadEventSetStartDateToday) CLZUtils.todayMonth() else 0
                            val todayDayStart = if (newReadEventSetStartDateToday) CLZUtils.todayDayOfMonth() else 0
                            val todayYearEnd = if (newReadEventSetEndDateToday) CLZUtils.todayYear() else 0
                            val todayMonthEnd = if (newReadEventSetEndDateToday) CLZUtils.todayMonth() else 0
                            val todayDayEnd = if (newReadEventSetEndDateToday) CLZUtils.todayDayOfMonth() else 0
                            val readByName = prefs.newReadEventReadByName
                            // The reader name is stored only when the preference to set it is on,
                            // and otherwise it is null.
                            val readBy = if (!prefs.getNewReadEventSetReadBy()) null else readByName
                            // Pages read is filled only when the preference is on and the default
                            // status is FINISHED. For example, FINISHED with 320 pages gives 320,
                            // while any other status gives 0.
                            val pagesRead = if (prefs.getWhenFinishedSetPagesRead() && newReadEventDefaultStatus === ReadingStatus.FINISHED) coll.getPageCount() else 0
                            val readEvent = EditReadEvent(newReadEventDefaultStatus, todayYearStart, todayMonthStart, todayDayStart, todayYearEnd, todayMonthEnd, todayDayEnd, readBy, pagesRead)
                            coll.addReadEvents(listOf(readEvent))
                            // The book is marked dirty before it is saved. The refresh comes after
                            // the save so the re-rendered page includes the new event, and then
                            // the listener is told the book changed.
                            coll.setDirty(true)
                            database.helper.saveCollectibleChanges(coll, true, true)
                            refresh()
                            detailFragmentListener?.collectibleInTemplateEdited(this@CollectibleDetailFragmentBooks)
                        }
                        return true
                    }
                } else if (url.contains("://editrating.html")) {
                    if (iapHelper.license.canDoBasicAppStuff()) {
                        lifecycleScope.launch {
                            val coll = database.helper.getCollectible(view.partialResult?.id ?: 0) as? Book
                                ?: return@launch

                            // The dialog opens with the current rating, and its result arrives
                            // later through changeRatingDialogFragmentListener.
                            val fragment = ChangeRatingDialogFragment()
                            fragment.initialRating = coll.getMyRating()
                            fragment.listener = changeRatingDialogFragmentListener
                            fragment.show(childFragmentManager, "FRAGMENT_TAG_CHANGE_RATING")
                            // The listener reads this field when the user saves, so it must refer
                            // to the book shown in the dialog.
                            bookToEdit = coll
                        }
                        return true
                    }
                } else if (url.contains("http://boxsetchangeorder")) {
                    if (iapHelper.license.canDoBasicAppStuff()) {
                        lifecycleScope.launch {
                            val coll = database.helper.getCollectible(view.partialResult?.id ?: 0) as? Book
                            if (coll != null) {
                                val pickListInfo = PickListInfoProviderBooks.boxSetPickListInfo
                                // Without a box set name nothing is shown. With one, the box set
                                // is looked up by that name or inserted, and its id, possibly
                                // null, is passed to the picker.
                                if (!TextUtils.isEmpty(coll.boxSetString)) {
                                    val fragment = ManagePickListBoxSetFragment()
                                    val boxSet = database.getOrInsertLookUpItem(BoxSet::class.java, coll.boxSetString)
                                    fragment.collectible = coll
                                    fragment.setArguments(pickListInfo.identifier, null, null, false, boxSet?.id)
                                    fragment.startInBooksTab = true
                                    fragment.managePickListDetailFragmentListener = object : ManagePickListDetailFragment.ManagePickListDetailFragmentListener {
                                        override fun requestClose(fragment: ManagePickListDetailFragment?) {

                                        }
                                    }
                                    // The detail page is refreshed only if the picker reports a
                                    // change when it closes.
                                    fragment.setOnDismissListener { dialogInterface ->
                                        if (fragment.didChange()) {
                                            refresh()
                                        }
                                    }
                                    fragment.show(parentFragmentManager, "taggasdf")
                                }
                            }
                        }
                        return true
                    }
                } else if (url.contains("http://boxsetbook_")) {
                    // Unlike the branches above, this navigation is not behind a license check.
                    lifecycleScope.launch {
                        val coll = database.helper.getCollectible(view.partialResult?.id ?: 0) as? Book
                        if (coll != null) {
                            // The linked book ID sits between the first "_" and ".html"
                            var collIDStart = -1
                            val startIDMarker = "_"
                            val idx = url.indexOf(startIDMarker)
                            if (idx >= 0) {
                                var endIDMarker = ".html"
                                collIDStart = idx + startIDMarker.length
                                val idx2 = url.indexOf(endIDMarker, collIDStart)
                                if (idx2 > 0) {
                                    var bookIDString = url.substring(collIDStart, idx2)
                                    var bookID = -1
                                    try {
                                        bookID = Integer.parseInt(bookIDString)
                                    } catch (e: NumberFormatException) {
                                        e.printStackTrace()
                                    }

                                    // A parse failure leaves -1, which is ignored. A link to the
                                    // book already shown is also ignored, so only a different book
                                    // is requested.
                                    if (bookID != -1 && bookID != coll.id) {
                                        detailFragmentListener?.shouldFindAndShow(this@CollectibleDetailFragmentBooks, bookID)
                                    }
                                }
                            }
                        }
                    }
                    return true
                } else if (url.contains("http://boxsetcover")) {
                    lifecycleScope.launch {
                        val coll = database.helper.getCollectible(view.partialResult?.id ?: 0) as? Book
                            ?: return@launch

                        val boxCoverPath = coll.getBoxSetFrontCoverPath(filePathHelper)
                        // A box set without a front cover path opens nothing.
                        if (boxCoverPath != null) {
                            showFullCoverScrollerWithDataSource(CollectibleDetailFragment.SingleImageDataSource(boxCoverPath), 0)
                        }
                    }
                    return true
                } else if (url.contains("http://boxsetbackcover")) {
                    lifecycleScope.launch {
                        val coll = database.helper.getCollectible(view.partialResult?.id ?: 0) as? Book
                            ?: return@launch

                        val boxCoverPath = coll.getBoxSetBackCoverPath(filePathHelper)
                        // A box set without a back cover path opens nothing.
                        if (boxCoverPath != null) {
                            showFullCoverScrollerWithDataSource(CollectibleDetailFragment.SingleImageDataSource(boxCoverPath), 0)
                        }
                    }
                    return true
                } else if (url.contains("://ebayurl.html")) {
                    // The context is captured before launching. If the fragment is detached, no
                    // coroutine starts, but the tap still counts as handled.
                    val context = context
                    context?.let {
                        lifecycleScope.launch {
                            val coll = database.helper.getCollectible(view.partialResult?.id ?: 0) as? Book
                                ?: return@launch

                            val ebayLinkFetcher = BookEbayLinkFetcher()
                            val ebayInput = BookEbayLinkFetcher.BookInput.getInputWithBook(coll)
                            val filter = prefs.getEbaySearchFilter()
                            val region = prefs.getEbayRegion()
                            val result = ebayLinkFetcher.getEbayLink(it, prefs, ebayInput, filter, region)
                            // Success opens the returned link with an ACTION_VIEW intent, and
                            // Error shows its message in a dialog. Any other result is ignored.
                            if (result is NetworkResult.Success) {
                                val uri = Uri.parse(result.data)
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                startActivity(intent)
                            } else if (result is NetworkResult.Error) {
                                val frag = ThreeButtonDialogFragment.newInstance("Error", result.message, "OK", null, null, null)
                                frag.showSafely(childFragmentManager)
                            }
                        }
                    }
                    return true
                } else {
                    // URLs that match no custom pattern go to openURL.
                    openURL(url)
                }
            }

            return true

        } else {
            return true
        }
    }

    /**
     * Completes the rating flow started in handleLinkUrl, using the book stored in bookToEdit.
     */
    private val changeRatingDialogFragmentListener = object : ChangeRatingDialogFragment.ChangeRatingDialogFragmentListener {
        override fun saveChangeRating(dialog: ChangeRatingDialogFragment, rating: Int) {

            // If no book is pending, the rating is dropped. The field is cleared before saving, so
            // a repeated callback cannot save the same book twice.
            val coll = bookToEdit ?: return
            bookToEdit = null
            coll.setMyRating(rating)
            coll.setDirty(true)
            lifecycleScope.launch {
                // The save, refresh and listener notice follow the same order as after adding a
                // read event.
                database.helper.saveCollectibleChanges(coll, true, true)
                refresh()
                detailFragmentListener?.collectibleInTemplateEdited(this@CollectibleDetailFragmentBooks)
            }
        }

        // Cancelling only discards the pending book. Its rating is left unchanged.
        override fun cancelChangeRatingDialogFragment(dialog: ChangeRatingDialogFragment) {
            bookToEdit = null
        }
    }

}
