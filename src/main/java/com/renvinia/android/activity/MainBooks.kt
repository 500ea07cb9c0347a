/*
 * Supplies the book-specific pieces of the main screen on top of MainLayoutActivity: book versions
 * of fragments, dialogs, activity classes and quick-search views, plus the navigation drawer.
 * Shared services (preferences, constants, purchase helper, database) come from the application
 * singleton and are set at the start of onCreate. Quick search asks the database for at most five
 * hits and binds each with a thumbnail and the query highlighted. Value updates run through
 * updateBookValues: it checks the license, holds lazy loading and auto sync, shows a progress
 * dialog and drives a ValueUpdaterBooks. Its end callback writes an XML report comparing
 * collection totals before and after, and opens it through the launcher registered in onCreate.
 */
package com.renvinia.android.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.AppConstantsBooks
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.FindCoverActivityBook
import com.renvinia.android.NetworkResult
import com.renvinia.android.Result
import com.renvinia.android.add.PrefillActivityOptions
import com.renvinia.android.add.PrefillActivityOptionsBook
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.QuickSearchResult
import com.renvinia.android.database.QuickSearchResultBooks
import com.renvinia.android.quicksearch.QuickSearchManagerBooks
import com.renvinia.android.database.getRandomBackdropImageForCollectibleIds
import com.renvinia.android.ebay.BookEbayLinkFetcher
import com.renvinia.android.edit.isNotNullOrBlank
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.folder.Folder
import com.renvinia.android.fragment.CollectibleDetailFragment
import com.renvinia.android.fragment.CollectibleDetailFragmentBooks
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.fragment.CollectibleListFragmentBooks
import com.renvinia.android.fragment.DeterminateProgressDialogFragment
import com.renvinia.android.fragment.FolderItemFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.freemode.WelcomeActivityBook
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.iap.License
import com.renvinia.android.main.BarcodeScanPopUpFragment
import com.renvinia.android.main.BarcodeScanPopUpFragmentBooks
import com.renvinia.android.main.BookValueUpdateResult
import com.renvinia.android.main.ChooseAddTabDialogFragment
import com.renvinia.android.main.ChooseAddTabDialogFragmentBooks
import com.renvinia.android.main.DrawerMenuSeparatorView
import com.renvinia.android.main.DrawerMenuTitleView
import com.renvinia.android.main.DrawerMenuView
import com.renvinia.android.main.DuplicateWorkFragment
import com.renvinia.android.main.DuplicateWorkFragmentBooks
import com.renvinia.android.main.MoveToAnotherCollectionFragment
import com.renvinia.android.main.MoveToAnotherCollectionFragmentBook
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.renvinia.android.main.SubmitToCoreWorkFragment
import com.renvinia.android.main.SubmitToCoreWorkFragmentBooks
import com.renvinia.android.main.UpdateFromCoreFragment
import com.renvinia.android.main.UpdateFromCoreFragmentBooks
import com.renvinia.android.main.ValueUpdateReportActivityBooks
import com.renvinia.android.main.ValueUpdaterBooks
import com.renvinia.android.maintenance.MaintenanceActivityBooks
import com.renvinia.android.managecollections.ManageCollectionsActivityBook
import com.renvinia.android.manageudf.ManageUdfDefinitionsActivityBooks
import com.renvinia.android.preferences.CLZPreferenceActivityBooks
import com.renvinia.android.service.CloudSyncService
import com.renvinia.android.service.CloudV2SyncServiceBooks
import com.renvinia.android.service.LazyCoverLoader
import com.renvinia.android.service.LazyCoverLoaderBooks
import com.renvinia.android.sorting.SortOptionProviderBooks
import com.renvinia.android.sorting.SortOptionTitle
import com.renvinia.android.sorting.SortSettings
import com.renvinia.android.statistics.StatisticsActivityBook
import com.renvinia.android.util.FilePathHelperBooks
import com.renvinia.android.util.getEbayRegion
import com.renvinia.android.util.getEbaySearchFilter
import com.renvinia.javamobile.android.books.R
import com.squareup.picasso.Picasso
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.math.BigDecimal
import java.nio.charset.Charset
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.commons.io.IOUtils

/**
 * Most overrides either return a book-specific subclass or class object, or return a fixed value
 * that turns a base-class feature off, such as update-from-core settings, lookup filters and
 * barcode extensions.
 */
class MainBooks : MainLayoutActivity() {
    /**
     * Set in onCreate from the application singleton; the private setter keeps other classes from
     * replacing it.
     */
    override lateinit var prefs: BookPrefs
        private set
    /**
     * Unlike the other three lateinit services this one has no private setter, but within this
     * class it is only assigned in onCreate.
     */
    override lateinit var appConstants: AppConstantsBooks
    override lateinit var iapHelper: IapHelperBooks
        private set
    override lateinit var database: BookDatabase
        private set
    /**
     * Registered in onCreate and used by showValueUpdateReport; launching before registration
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var valueUpdateReportActivityLauncher: ActivityResultLauncher<ValueUpdateReportActivityBooks.ActivityInput>

    /**
     * Holds the running updater so the progress dialog's cancel button can reach it. It is null
     * before the updater is built inside the coroutine and again after valuesUpdaterDidEnd.
     */
    private var valueUpdaterBooks: ValueUpdaterBooks? = null

    /**
     * Read when the activity object is constructed, so it is available before onCreate runs.
     */
    val filePathHelper: FilePathHelperBooks = CLZApplicationBooks.getInstance().filePathHelper

    /**
     * The four services are assigned before super.onCreate. Any use of these properties during the
     * base class's setup therefore finds them set rather than throwing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = CLZApplicationBooks.getInstance().prefs
        appConstants = CLZApplicationBooks.getInstance().appConstants
        iapHelper = CLZApplicationBooks.getInstance().iapHelper
        database = CLZApplicationBooks.getInstance().database

        super.onCreate(savedInstanceState)

        // Registration happens in onCreate because AndroidX requires result launchers to be
        // registered before the activity is started. The result callback is empty, so whatever the
        // report activity returns is ignored.
        valueUpdateReportActivityLauncher = this.registerForActivityResult(
            ValueUpdateReportActivityBooks.Contract(),
) {}
    }

    override fun onResume() {
        super.onResume()
    }
    // quick search
    inner class QuickSearchAdapterBooks : QuickSearchAdapter() {
        override fun getResultViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return newQuickSearchViewHolder(parent)
        }

        override fun getShowAllViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return getNewShowAllViewHolder(parent)
        }
    }

    /**
     * The third argument caps the result count at five. The result is returned untyped as Any? and
     * interpreted by the base class.
     */
    override suspend fun doQuickSearch( databaseFilter: DatabaseFilter, quickSearchString: String):  Any?
    {
        return database.helper.getQuickSearchResultsForString(
            databaseFilter,
            quickSearchString,
            5
        )
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself; passing parent still
     * lets the layout params from the XML apply.
     */
    private fun newQuickSearchViewHolder(parent: ViewGroup): QuickSearchResultViewHolderBooks {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.quicksearch_item,
            parent,
            false
        )
        return QuickSearchResultViewHolderBooks(v)
    }

    inner class QuickSearchResultViewHolderBooks(v: View) :
        QuickSearchResultViewHolder(v) {
        /**
         * Each view lookup uses !!, so a quicksearch_item layout missing any of these ids fails at
         * construction with a NullPointerException.
         */
        private val mThumbImageView: ImageView = v.findViewById(android.R.id.icon)!!
        private val mTitleTextView: TextView = v.findViewById(android.R.id.text1)!!
        private val mAuthorsTextView: TextView = v.findViewById(android.R.id.text2)!!
        private val mYearTextView: TextView = v.findViewById(R.id.text3)!!

        /**
         * The cast throws ClassCastException if the base class passes any result type other than
         * QuickSearchResultBooks.
         */
        override fun bindWithResult(result: QuickSearchResult, quickSearchString: String?) {
            val result = result as QuickSearchResultBooks
            // A null or empty thumbUrl falls back to the placeholder drawable, so a recycled row
            // never keeps an older cover.
            if (TextUtils.isEmpty(result.thumbUrl)) {
                Picasso.get().load(com.renvinia.R.drawable.cover_placeholder_thumb)
                    .into(mThumbImageView, null)
            } else {
                val width = resources.getDimensionPixelSize(R.dimen.quickSearchCoverSizeWidth)
                val height = resources.getDimensionPixelSize(R.dimen.quickSearchCoverSizeHeight)
                // thumbUrl is treated as a local file path, not a web URL.
                val requestCreator = Picasso.get().load(File(result.thumbUrl))
                // With centerInside the image fits inside the dimen box keeping its aspect ratio,
                // and onlyScaleDown leaves images already smaller than the box at their own size.
                requestCreator.resize(width, height)
                requestCreator.centerInside()
                requestCreator.onlyScaleDown()
                requestCreator.into(mThumbImageView, null)
            }
            // Both title and authors get the query highlighted in the accent color, so a query
            // that matches an author name is visible in the row.
            mTitleTextView.text = CLZStringUtils.getHighlightedSpannableForString(
                result.title,
                quickSearchString,
                itemView.context.resources.getColor(com.renvinia.R.color.colorAccent)
            )
            mAuthorsTextView.text = CLZStringUtils.getHighlightedSpannableForString(
                result.authorsString,
                quickSearchString,
                itemView.context.resources.getColor(com.renvinia.R.color.colorAccent)
            )
            // A year of "0" counts as unknown; the text is then set to null, which leaves the
            // field empty instead of showing 0.
            var year: String? = null
            if ("0" != result.year) {
                year = result.year
            }
            mYearTextView.text = year
        }
    }

    /**
     * Adds nothing to the base show-all holder.
     */
    class QuickSearchShowAllViewHolderBooks(view: View) :
        MainLayoutActivity.QuickSearchShowAllViewHolder(view)

    /**
     * One adapter per activity; getQuickSearchAdapter returns this same instance on every call.
     */
    private val mQuickSearchAdapter: QuickSearchAdapterBooks = QuickSearchAdapterBooks()


    override val quickSearchManager = QuickSearchManagerBooks()

    /**
     * The covariant return type lets book code reach QuickSearchAdapterBooks without a cast.
     */
    override fun getQuickSearchAdapter(): QuickSearchAdapterBooks {
        return mQuickSearchAdapter
    }

    override fun getOnboardingEmptyDatabaseText(): String {
        return "Welcome to CLZ Books!\n\nThis is where your own\nbook collection will show.\n\nYou currently have no books listed."
    }
    /**
     * Vertical margin in dp above the empty-database onboarding text.
     */
    override fun getOnboardingEmptyDatabaseTextTopMarginDp(): Int {
        return 180
    }


    /**
     * Every call builds a new fragment wired to this activity's database, constants, purchase
     * helper and preferences.
     */
    override fun getNewSubmitToCoreWorkFragment(
        listener: SubmitToCoreWorkFragment.Listener
    ): SubmitToCoreWorkFragment {
        return SubmitToCoreWorkFragmentBooks(database, listener, appConstants, iapHelper, prefs)
    }

    override fun getNewUpdateFromCoreFragment(): UpdateFromCoreFragment {
        return UpdateFromCoreFragmentBooks()
    }

    /**
     * Returning false hides the update-from-core settings entry, which is why
     * openUpdateFromCoreSettings and getUpdateStringsForUpdateResult do nothing.
     */
    override fun supportsUpdateFromCoreSettings(): Boolean {
        return false
    }

    override fun getUpdateStringsForUpdateResult(result: UpdateFromCoreFragment.UpdateResult): List<String> {
        return listOf()
    }

    override fun openUpdateFromCoreSettings() {
        // does nothing
    }

    override fun getNewDuplicateWorkFragment(listener: DuplicateWorkFragment.Listener): DuplicateWorkFragment {
        return DuplicateWorkFragmentBooks(database, listener)
    }

    override fun getNewCollectibleListFragment(): CollectibleListFragment {
        return CollectibleListFragmentBooks()
    }

    override fun getNewCollectibleDetailFragment(): CollectibleDetailFragment {
        return CollectibleDetailFragmentBooks()
    }

    override fun attachAdditionalListenersToDetailFragment(fragment: CollectibleDetailFragment) {
        // no-ops
    }

    override fun hasLookUpItemFilterActive(): Boolean {
        return false
    }

    /**
     * No add tab requires a subscription, whatever index is passed.
     */
    override fun needsSubscriptionForAddIndex(index: Int): Boolean {
        return false
    }

    override fun clearLookUpItemFilters() {} //no-op

    override fun getNewFolderItemFragment(): FolderItemFragment {
        return FolderItemFragment()
    }

    /**
     * tabIndex is ignored; every tab gets the same dialog.
     */
    override fun getNewChooseAddTabDialogFragment(tabIndex: Int): ChooseAddTabDialogFragment {
        return ChooseAddTabDialogFragmentBooks()
    }

    override fun hasExtensionSupportForBarcodeSearch(): Boolean {
        return false
    }

    override fun getNewBarcodeScanPopUpFragment(): BarcodeScanPopUpFragment {
        return BarcodeScanPopUpFragmentBooks()
    }

    /**
     * Suspends while it decides whether to offer the link option and what to call it, since both
     * depend on the selected ids.
     */
    override suspend fun getNewSelectionMenuDialogFragment(
        fragment: Fragment,
        collectibleIds: TIntList,
        listener: SelectionMenuDialogFragment.Listener
    ): SelectionMenuDialogFragment {
        val showEbayLinkerOption = shouldShowEbayLinkInDetailsActionMenu(collectibleIds)
        val ebayOptionTitleText = getEbayOptionTitleText(collectibleIds)
        val downloadValues = prefs.getDownloadValues()
        val selectionMenuDialogFragment = SelectionMenuDialogFragmentBooks(
            this,
            database,
            appConstants,
            collectibleIds,
            showEbayLinkerOption,
            ebayOptionTitleText,
            downloadValues,
            listener
        )
        // Choosing update values closes the menu first, then starts updateBookValues for the same
        // selection, so the license checks there also apply to this path.
        selectionMenuDialogFragment.bookListener = object :
            SelectionMenuDialogFragmentBooks.BookListener {
            override fun updateValuesOptionClicked(fragment: SelectionMenuDialogFragmentBooks) {
                selectionMenuDialogFragment.dismissAllowingStateLoss()
                updateBookValues(collectibleIds)
            }
        }
        return selectionMenuDialogFragment
    }

    /**
     * A null message means the move is always allowed for books.
     */
    override fun canMoveCollectiblesToOtherCollectionErrorMessage(collectibles: List<PartialResult>): String? {
        return null
    }

    override fun getNewMoveToAnotherCollectionFragment(collectibles: List<PartialResult>): MoveToAnotherCollectionFragment {
        return MoveToAnotherCollectionFragmentBook()
    }

    override fun lazyDownloaderDidDownload(downloadResult: LazyCoverLoader.CoverDownloadResult) {
        // no-op
    }

    /**
     * Builds the filter from saved collection statuses, saved search text and current collection.
     * A missing collection hash becomes an empty string because the filter expects a non-null
     * value.
     */
    override fun getCurrentDatabaseFilter(): DatabaseFilter {
        return DatabaseFilter(
            prefs.savedCollectionStatuses,
            prefs.savedSearchString,
            prefs.currentCollectionHash ?: "", null
        )
    }

    /**
     * Gives an empty string both for a null item and for an item without a display image path.
     */
    override fun getBackdropUrlForCollectible(item: Collectible?): String {
        item?.let {
            return item.displayImagePath ?: ""
        }
        return ""
    }

    /**
     * Returns the first non-empty cover path in random order. For covers [null, "", "a.jpg"] it
     * returns "a.jpg" whatever the shuffle. If no cover has a path, it returns whatever the last
     * visited entry held, which is null or empty. A null or empty list gives null.
     */
    private fun pickRandomBackdropFromCollectibles(collectibles: List<PartialResult>?): String? {
        var backdropUrl: String? = null
        if (collectibles.isNullOrEmpty()) {
            return backdropUrl
        }
        // The list is copied before shuffling so the caller's list keeps its order.
        val shuffledCollectibles: MutableList<PartialResult> = ArrayList(collectibles)
        shuffledCollectibles.shuffle()
        for (partialResult in shuffledCollectibles) {
            backdropUrl = partialResult.displayCoverPath
            if (!TextUtils.isEmpty(backdropUrl)) {
                // we found an image
                break
            }
        }
        return backdropUrl
    }

    /**
     * Only the partial results matter here; the collection and sort section are ignored.
     */
    override fun getBackdropUrlFor(
        collection: Folder?,
        sortSectionName: String?,
        partialResults: List<PartialResult>?
    ): String? {
        return pickRandomBackdropFromCollectibles(partialResults)
    }

    /**
     * The ids are force-unwrapped, so a null list throws NullPointerException. The second argument
     * names the column the image path is read from.
     */
    override suspend fun getRandomBackdropForCollectibleIds(collectibleIds: TIntList?): Any?
    {
        return database.helper.getRandomBackdropImageForCollectibleIds(
            collectibleIds!!,
            "frontCoverLargePath"
        )
    }

 /**
  * A missing id or a collectible that is not a Book returns an error result without any network
  * call. Otherwise the search input comes from the book, and the search filter and region come
  * from preferences.
  */
 suspend  override fun getEbayUrlForCollectibleId(collectibleId: Int): Any?
    {
        val book: Book =  database.helper.getCollectible(collectibleId) as? Book ?: return NetworkResult.Error("Could not find book")

            return BookEbayLinkFetcher().getEbayLink(
                this@MainBooks,
                prefs,
                BookEbayLinkFetcher.BookInput.getInputWithBook(book),
                prefs.getEbaySearchFilter(),
                prefs.getEbayRegion()
            )

    }

    override fun getManageUdfDefinitionsActivityClass(): Class<ManageUdfDefinitionsActivityBooks> {
        return ManageUdfDefinitionsActivityBooks::class.java
    }

    override fun getFindCoverActivityClass(): Class<FindCoverActivityBook> {
        return FindCoverActivityBook::class.java
    }

    override fun getManageCollectionsActivityClass(): Class<ManageCollectionsActivityBook> {
        return ManageCollectionsActivityBook::class.java
    }

    override fun getWelcomeActivityClass(): Class<WelcomeActivityBook> {
        return WelcomeActivityBook::class.java
    }

    override fun getPreferenceActivityClass(): Class<CLZPreferenceActivityBooks> {
        return CLZPreferenceActivityBooks::class.java
    }

    override fun getMaintenanceActivityClass(): Class<MaintenanceActivityBooks> {
        return MaintenanceActivityBooks::class.java
    }

    override fun getStatisticsActivityIntent(): Intent {
        return Intent(this, StatisticsActivityBook::class.java)
    }

    override fun getCloudSyncActivityClass(): Class<CloudSyncActivityBooks> {
        return CloudSyncActivityBooks::class.java
    }


    /**
     * Cloud sync runs through the V2 book service.
     */
    override fun getCloudSyncServiceClass(): Class<out CloudSyncService> {
        return CloudV2SyncServiceBooks::class.java
    }

    override fun getClubClzUrl(): String {
        return "https://club.clz.com/c/books"
    }

    /**
     * Builds the drawer top to bottom: cloud backup, the Collection section with the two add
     * entries and the manage entries, cloud sync, an optional Values section, Tools, and help.
     * Sections are split by separator views. Views are appended in call order, so moving a call
     * moves its entry.
     */
    suspend override fun populateDrawerMenu(license: License?) {
        val isLoggedIn = !TextUtils.isEmpty(prefs.clzUserName)
        addCloudBackupSectionToDrawerMenu(license)
        mDrawerContentContainer.addView(DrawerMenuTitleView(this, "Collection"))
        mDrawerContentContainer.addView(
            DrawerMenuView(
                this, com.renvinia.R.drawable.ic_add, "Add Books from Core",
                null, false, View.OnClickListener {
                    mDrawerLayout.closeDrawers(false)
                    // Index 0 selects the first add tab in both add entries.
                    showAddAuto(0)
                })
        )
        mDrawerContentContainer.addView(
            DrawerMenuView(
                this, com.renvinia.R.drawable.ic_note_add,
                "Add Book Manually", null, false, View.OnClickListener {
                    mDrawerLayout.closeDrawers(false)
                    checkPasswordLicenseAndShowAddManually(0)
                })
        )
        addManageCollectionsToDrawerMenu()
        addManagePickListsOptionToDrawerMenu()
        addManageCustomFieldsToDrawerMenu()
        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
        addCloudSyncSectionToDrawerMenu()
        // The Values section appears only when value downloading is enabled in preferences,
        // matching the same flag passed to the selection menu.
        if (prefs.getDownloadValues()) {
            mDrawerContentContainer.addView(
                DrawerMenuTitleView(this, "Values")
            )
            mDrawerContentContainer.addView(
                DrawerMenuView(
                    this,
                    com.renvinia.R.drawable.ic_trending_up_24,
                    "Update Values",
                    null,
                    false,
                    View.OnClickListener {
                        mDrawerLayout.closeDrawers(false)
                        ThreeButtonDialogFragment.newInstance(
                            "Update Values",
                            "You are about to update book values, continue?",
                            "Yes",
                            null,
                            "No",
                            mOnUpdateBooksOkClickListener
                        ).show(supportFragmentManager)
                    })
            )
            // The report entry is shown only if a report file existed when the drawer was built.
            val file = File(filePathHelper.lastUpdateValueReportXmlPath)
            if (file.exists()) {
                var lastUpdatedString: String? = ""
                // lastModified returns 0 when the time is unknown; the subtitle then stays an
                // empty string rather than showing a wrong date.
                if (file.lastModified() > 0) {
                    val lastUpdatedDate = Date(file.lastModified())
                    val lastUpdatedDateString =
                        CLZStringUtils.localizedDayMonth(lastUpdatedDate, true)
                    lastUpdatedString = "Last updated: $lastUpdatedDateString"
                }
                mDrawerContentContainer.addView(
                    DrawerMenuView(
                        this,
                        com.renvinia.R.drawable.ic_history24,
                        "View Last Update Report",
                        lastUpdatedString,
                        false,
                        View.OnClickListener {
                            mDrawerLayout.closeDrawers(false)
                            // The file is checked again on click because it can be deleted between
                            // building the drawer and tapping the entry.
                            if (file.exists()) {
                                showValueUpdateReport()
                            } else {
                                ThreeButtonDialogFragment.newInstance(
                                    "Error",
                                    "Error while reading past value update XML."
                                ).show(supportFragmentManager)
                            }
                        })
                )
            }
            mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
        }
        mDrawerContentContainer.addView(DrawerMenuTitleView(this, "Tools"))
        addFolderOptionToDrawerMenu()
        addStatisticsOptionToDrawerMenu()
        addPrefillOptionToDrawerMenu()
        addMaintenanceOptionToDrawerMenu()
        addSettingsOptionToDrawerMenu()
        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
        addHelpSectionToDrawerMenu()
    }

    /**
     * Collection total captured just before an update starts, so the report can show the value
     * before next to the value after.
     */
    private var oldCollectionTotalValue = BigDecimal.ZERO

    /**
     * Confirming the drawer's Update Values dialog updates every book in the current collection.
     * The filter uses all statuses and an empty search string, so the saved list filters are not
     * applied.
     */
    private val mOnUpdateBooksOkClickListener: ThreeButtonDialogFragment.OnYesNoClickListener =
        object : ThreeButtonDialogFragment.OnYesNoClickListener() {
            override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
                lifecycleScope.launch {
                   val filter = DatabaseFilter(CollectionStatus.allStatuses(),"", prefs.currentCollectionHash ?: "",  null)
                   val ids = database.helper.getCollectibleIdsForFilter(filter)
                    updateBookValues(ids)
                }
            }

            override fun onNoClicked(fragment: ThreeButtonDialogFragment) {}
        }

    /**
     * The cast throws ClassCastException for any download result that is not the book variant.
     * Only the front cover width and height are copied onto the partial result.
     */
    override fun updatePartialResultWithCoverDownloadResult(
        result: PartialResult,
        downloadResult: LazyCoverLoader.CoverDownloadResult
    ) {
        val bookDownloadResult: LazyCoverLoaderBooks.CoverDownloadResultBook =
            downloadResult as LazyCoverLoaderBooks.CoverDownloadResultBook
        result.setFrontCoverWidth(bookDownloadResult.coverWidthPx)
        result.setFrontCoverHeight(bookDownloadResult.coverHeightPx)
    }

    fun showValueUpdateReport() {
        // The report activity is launched with false as its only input.
        val input = ValueUpdateReportActivityBooks.ActivityInput(false)
        valueUpdateReportActivityLauncher.launch(input)
    }

    /**
     * Checks the password before the subscription, so an invalid password shows the password
     * dialog even when the subscription has also lapsed. Either failure returns before any
     * blocking or dialog.
     */
    fun updateBookValues(bookIds: TIntList) {
        val license = iapHelper.license
        if (
            !license.isPasswordValid
            )
        {
            accountLicenseUtil.showInvalidPasswordDialog()
            return
        }
        if (!license.isSubscribed) {
            showUnlicensedAlertForLicense(license)
            return
        }
        // These increments must be matched by the decrements at the end of valuesUpdaterDidEnd;
        // until then lazy cover loading and auto sync stay held.
        incrementLazyLoadingBlock()
        incrementAutoSyncBlock()
        // The cast requires a TIntArrayList; any other TIntList implementation throws
        // ClassCastException. size() is its element count and is only the initial maximum, which
        // setMaxProgress replaces once the list has been filtered.
        val progressDialogFragment =
            DeterminateProgressDialogFragment.newInstance(
                "Book Values", "Updating book values", "Preparing...",
                ((bookIds as TIntArrayList).size()), true,
                object : DeterminateProgressDialogFragment.OnCancelListener {
                    // The safe call matters because cancel can be pressed before the coroutine has
                    // built the updater; in that case nothing is cancelled.
                    override fun onProgressFragmentCancel(fragment: DeterminateProgressDialogFragment?) {
                        valueUpdaterBooks?.cancel()
                    }
                }

            )
        progressDialogFragment.show(supportFragmentManager, "tag")
        // Keeps the screen on for the run; the flag is cleared in valuesUpdaterDidEnd.
        this@MainBooks.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        progressDialogFragment.setMessage("Preparing...")
        lifecycleScope.launch{

        // Loads the selected books as partial results sorted by title, using the current license.
        val partialResults: List<PartialResult> = database.helper
            .getSortedPartialResultsForCollectibleIds(
                bookIds,
                SortOptionProviderBooks.TITLE,
                true,
                SortSettings(false, false),
                iapHelper.license
            )
            .partialResults

        val bookPartialResults = ArrayList<PartialResultBooks>()
       partialResults.forEach{ partialResult ->
           val result = partialResult as PartialResultBooks
            // Only books with a non-blank clzId other than "0" are sent to the updater. For
            // example, 10 selected books with 3 lacking an id give a maximum progress of 7.
            if (isNotNullOrBlank(result.clzId) && "0" != result.clzId) {
                bookPartialResults.add(result)
            }
       }
        progressDialogFragment.setMaxProgress(bookPartialResults.size)
        valueUpdaterBooks = ValueUpdaterBooks(
            bookPartialResults,
            database,
            this@MainBooks,
            iapHelper,
            prefs,
            appConstants
        )
        // The listener is attached before start so no callback from the run is missed.
        valueUpdaterBooks?.setListener(object : ValueUpdaterBooks.Listener {
            override fun valuesUpdaterDidStart(updater: ValueUpdaterBooks) {}
            override fun valuesUpdaterDidEnd(
                updater: ValueUpdaterBooks,
                result: Result,
                updateResults: List<BookValueUpdateResult>
            ) {
                // Cleanup happens before the outcome is shown, so the result dialogs are not
                // covered by the progress dialog.
                progressDialogFragment.dismissAllowingStateLoss()
                this@MainBooks.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                hideIndeterminateLoadingDialog()

                // Data sets are invalidated and fragments refreshed even on error, since some
                // values may already have changed.
                invalidateDataSets()
                endSelectionMode()
                refreshAllFragments()

                if (result.isError) {
                    // Codes 105 and 102 show the unlicensed alert and codes 104 and 401 the
                    // invalid-password dialog. Any other error shows its message.
                    if (result.getCode() == 105 ||
                        result.getCode() == 102
                    ) {
                        showUnlicensedAlertForLicense(iapHelper.license)
                    } else if (result.getCode() == 104 ||
                        result.getCode() == 401
                    ) {
                        accountLicenseUtil.showInvalidPasswordDialog()
                    } else {
                        ThreeButtonDialogFragment.newInstance(
                            "Error", result.getMessage()
                        ).show(supportFragmentManager)
                    }
                } else {
                    AnalyticsHelper.logEvent("update_values", null)
                    // An empty result list means nothing changed. The wording uses the updater's
                    // id count: one book gives "Book up to date", any other count gives "Books".
                    if (updateResults.isEmpty()) {
                        ThreeButtonDialogFragment.newInstance(
                            "Success",
                            "Book" +
                                    (if (updater.bookIds.size == 1) "" else "s") +
                                    " up to date. Nothing updated."
                        ).show(supportFragmentManager)
                    } else {
                        // runBlocking holds the calling thread until the new total is read and the
                        // report file is written.
                        runBlocking {
                            val newCollectionTotalValue = database.helper.getTotalValueInCollectionForFilter(
                                DatabaseFilter( CollectionStatus.combinedInCollectionStatuses, "", prefs.currentCollectionHash ?: "", null),
                                prefs.getUseCoverPriceFallback()
                            )
                            // The report combines the per-book results with the total from before
                            // the run and the total just read.
                            val value = BookValueUpdateResult.exportToXml(
                                updateResults,
                                oldCollectionTotalValue,
                                newCollectionTotalValue)
                            val xmlFile = File(filePathHelper.getLastUpdateValueReportXmlPath())
                            // The old report is deleted first so a run that writes nothing does
                            // not leave the previous report in place.
                            xmlFile.delete()
                            val os: OutputStream = FileOutputStream(xmlFile)
                            try {
                                if (value != null) {
                                    // The XML is written in the platform default charset. A null
                                    // export leaves the new file empty.
                                    os.write(value.toByteArray(Charset.defaultCharset()))
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            IOUtils.closeQuietly(os)
                            if (xmlFile.exists()) {
                                showValueUpdateReport()
                            } else {
                                ThreeButtonDialogFragment.newInstance(
                                    "Error", "Error while reading value update XML."
                                ).show(supportFragmentManager)
                            }
                        }

                    }
                }

                // Cleared so a later cancel from a stale dialog does nothing, and the blocks taken
                // at the start are released last.
                valueUpdaterBooks = null
                decrementLazyLoadingBlock()
                decrementAutoSyncBlock()
            }

            override fun valuesUpdaterProgress(
                updater: ValueUpdaterBooks,
                progress: Int,
                message: String
            ) {
                // Progress is counted against the filtered book count set by setMaxProgress, not
                // the original selection size.
                progressDialogFragment.setProgress(progress)
                progressDialogFragment.setMessage(message)
            }
        })

            // Read before start so the total reflects the collection before any value changes.
            oldCollectionTotalValue =  database.helper.getTotalValueInCollectionForFilter(DatabaseFilter(CollectionStatus.combinedInCollectionStatuses, "", prefs.currentCollectionHash ?: "", null),
                prefs.getUseCoverPriceFallback()
            )
        valueUpdaterBooks?.start()
        }
    }


    /**
     * The field it returns is declared below but set at construction, so it is never null when
     * this is called.
     */
    override fun getSortOptionForUpdateFromCore(): SortOptionTitle {
        return sortOptionForUpdateFromCore
    }

    private val sortOptionForUpdateFromCore = SortOptionProviderBooks.TITLE

    override fun getPrefillActivityOptions(): PrefillActivityOptions {
        return prefillActivityOptions
    }

    private val prefillActivityOptions = PrefillActivityOptionsBook()

    companion object {
        private const val LOG = "MainBooks"
    }
}
