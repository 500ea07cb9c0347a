/*
 * Runs the main screen: a collectible list fragment, a detail fragment and a folder pane in one
 * activity, placed by a LayoutManager that onCreate picks by whether the layout has the tablet
 * detail container. onCreate wires the views, reuses or adds the fragments, binds the cloud sync
 * service and adds a licence listener, then one coroutine awaits initMainTemplateXslTransformer,
 * refreshDrawerMenu, refreshRoot and didLoadRoot in that order. Most changes follow one path:
 * prefs are written, invalidateDataSets empties the partial-results cache, and refreshRoot reads
 * the collections and ids again and either lists them or loads the current folder level. Folder
 * browsing keeps a NavigationState whose step count, set against the folders list, decides between
 * showing a folder level and listing the books the steps narrow to. Three counters let nested work
 * share one loading indicator, one pause of the cover queue and one gate on auto-sync.
 */
package com.renvinia.android.activity

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.add.PrefillActivityOptions
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.QuickSearchResult
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.folder.Folder
import com.renvinia.android.fragment.CollectibleDetailFragment
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.fragment.FolderItemFragment
import com.renvinia.android.fragment.SingleChoiceDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.iap.License
import com.renvinia.android.main.BarcodeScanPopUpFragment
import com.renvinia.android.main.ChooseAddTabDialogFragment
import com.renvinia.android.main.DuplicateWorkFragment
import com.renvinia.android.main.MoveToAnotherCollectionFragment
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.renvinia.android.main.SubmitToCoreWorkFragment
import com.renvinia.android.main.UpdateFromCoreFragment
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.service.CloudSyncService
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.service.LazyCoverLoader
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.sorting.SortSettings
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.getEbaySearchFilter
import com.renvinia.android.util.getShowEbayLinks
import com.renvinia.android.showSafely
import com.renvinia.android.main.DrawerMenuView
import com.renvinia.android.main.DrawerMenuTitleView
import com.renvinia.android.main.DrawerMenuSeparatorView
import android.text.TextUtils
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import java.util.Date
import java.util.Timer
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt
import kotlin.random.Random
import kotlinx.coroutines.launch
import androidx.activity.result.contract.ActivityResultContracts
import com.renvinia.android.animations.ScaleHighlightAnimator
import com.renvinia.android.main.DrawerHeaderView
import com.renvinia.android.main.DrawerHeaderViewListener
import com.renvinia.android.quicksearch.QuickSearchManager
import com.renvinia.android.util.getShouldShowAddAutoOnboardingPopUp
import com.renvinia.android.util.setShouldShowAddAutoOnboardingPopUp
import com.renvinia.android.view.AccountSuggestionBar
import com.renvinia.android.view.CLZSearchView
import com.renvinia.android.view.ExpiredBar
import kotlinx.coroutines.Job
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.main.MainListTopBar
import com.renvinia.android.main.SortOptionsActivity
import com.renvinia.android.fragment.FolderSet

/**
 * The main screen: the list of the current collection's collectibles and, on a tap, their details.
 * One panel on phones (the detail covers the list), two side by side on tablets. A subclass gives
 * the app's own fragments, texts and activities through the hooks below, and sets database,
 * prefs, iapHelper and appConstants before calling super.onCreate.
 */
abstract class MainLayoutActivity : RoboORMSherlockActivity() {

    /**
     * Given to the list fragment through setLayout: TabletLayoutManager reports Ipad for two panes
     * side by side, PhoneLayoutManager reports ONE_PANEL.
     */
    enum class Layout {
        Ipad,
        ONE_PANEL
    }

    /** What the list fragment offers the activity while it is in selection mode. */
    interface SelectionModeFragment {
        fun setInSelectionMode(inSelectionMode: Boolean)
        fun setNumSelected(numSelected: Int)
        fun setSelectButtonToSelectAll()
        fun setSelectButtonToSelectNone()
        fun areAllCollectiblesSelected(): Boolean
        /**
         * Both return collectible ids as a TIntList, not partial results; the activity calls
         * methods of these names on listFragment, e.g. getSelectedCollectibles when opening the
         * selection menu or the status picker.
         */
        fun getAllCollectibles(): TIntList
        fun getSelectedCollectibles(): TIntList
        fun getNumSelected(): Int
        fun getFragment(): Fragment
        fun showSelectionBottomBar()
        fun hideSelectionBottomBar()
        fun toggleSelection()
    }

    /**
     * database.helper serves every read and write on this screen, from the sub collections and
     * sorted partial results to saving statuses and deleting.
     */
    abstract val database: Database
    abstract val prefs: Prefs
    abstract val iapHelper: IapHelper
    abstract val appConstants: AppConstants

    /**
     * Read from the application on each access; this activity keeps no copy.
     */
    val pickListInfoProvider: PickListInfoProvider
        get() = CLZApplication.instance.pickListInfoProvider

    /**
     * Assigned once in onCreate; reading any of these three before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var layoutManager: LayoutManager
        private set
    lateinit var listFragment: CollectibleListFragment
        private set
    lateinit var detailFragment: CollectibleDetailFragment
        private set

    /**
     * Set in onCreate from views of activity_main_layout. The drawer rows built for
     * populateDrawerMenu go into mDrawerContentContainer, which refreshDrawerMenu empties before
     * each rebuild.
     */
    lateinit var mDrawerLayout: MainDrawerLayout
    lateinit var mDrawerContentContainer: LinearLayout
    /**
     * Shown by updateScrollableBottomBar only while the lazy cover loader has a non-empty queue.
     */
    lateinit var bottomBarCoverQueue: View
    lateinit var bottomBarCoverQueueProgressBar: BottomBarProgress
    lateinit var collectionsBarRecyclerViewLayoutManager: LinearLayoutManager

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; while it is null
     * tryAutoSync returns at once.
     */
    var cloudV2SyncService: CloudSyncService? = null
    /**
     * Set to the shake time by the sensor callback; while non-null, further shakes are ignored.
     * ShakeTimeOutTask runs on a java.util.Timer's own thread, not the main thread, and Volatile
     * makes writes there visible to the callback.
     */
    @Volatile
    var mShakeTimeOutTime: Date? = null
    /**
     * Replaced by the selection menu's duplicate option with a copy of the selected ids just
     * before duplicateCollectibles runs, so a later change to the selection does not change what
     * is copied.
     */
    var collectiblesToDuplicate: TIntList = TIntArrayList(0, 0)
    /**
     * Reloaded by each refreshRoot. The sort button and loadCollectiblesInList look up the current
     * collection in it by prefs.currentCollectionHash.
     */
    var subCollections: List<SubCollectionBase> = emptyList()
    /**
     * The picked folder levels, in order. Empty means no folders: refreshRoot then hands the ids
     * straight to the list. Loaded from prefs in setUpTopBarAndFolders and replaced by
     * folderPicked.
     */
    var folders: List<Folder> = emptyList()
    /**
     * Nullable, and every use goes through ?., so with null the cache calls are simply skipped.
     */
    var partialResultsCache: PartialResultsCache? = PartialResultsCache()

    /**
     * Nesting counters: each increase must be paired with one decrease. The loading indicator, the
     * cover-queue pause and the auto-sync gate end only when their count is back at zero, and the
     * load and lazy counts are clamped at zero on the way down.
     */
    private var loadCount = 0
    private var lazyLoadingBlockCount = 0
    private var autoSyncBlockCount = 0

    /**
     * Shown by refreshRoot only while the database holds no collectibles.
     */
    private lateinit var onboardingTextView: TextView

    //region hooks

    abstract suspend fun doQuickSearch(databaseFilter: DatabaseFilter, quickSearchString: String): Any?
    abstract fun getQuickSearchAdapter(): QuickSearchAdapter
    abstract fun getOnboardingEmptyDatabaseText(): String
    /**
     * Multiplied by the display density in onCreate; see the margin set there.
     */
    abstract fun getOnboardingEmptyDatabaseTextTopMarginDp(): Int
    abstract fun getNewSubmitToCoreWorkFragment(listener: SubmitToCoreWorkFragment.Listener): SubmitToCoreWorkFragment
    abstract fun getNewUpdateFromCoreFragment(): UpdateFromCoreFragment
    abstract fun supportsUpdateFromCoreSettings(): Boolean
    abstract fun getUpdateStringsForUpdateResult(result: UpdateFromCoreFragment.UpdateResult): List<String>
    abstract fun openUpdateFromCoreSettings()
    abstract fun getNewDuplicateWorkFragment(listener: DuplicateWorkFragment.Listener): DuplicateWorkFragment
    abstract fun getNewCollectibleListFragment(): CollectibleListFragment
    abstract fun getNewCollectibleDetailFragment(): CollectibleDetailFragment
    abstract fun attachAdditionalListenersToDetailFragment(fragment: CollectibleDetailFragment)
    abstract fun hasLookUpItemFilterActive(): Boolean
    abstract fun needsSubscriptionForAddIndex(index: Int): Boolean
    abstract fun clearLookUpItemFilters()
    abstract fun getNewFolderItemFragment(): FolderItemFragment
    abstract fun getNewChooseAddTabDialogFragment(tabIndex: Int): ChooseAddTabDialogFragment
    abstract fun hasExtensionSupportForBarcodeSearch(): Boolean
    abstract fun getNewBarcodeScanPopUpFragment(): BarcodeScanPopUpFragment
    /**
     * A suspend hook, so the list's menu button builds the menu inside a lifecycleScope coroutine
     * before showing it.
     */
    abstract suspend fun getNewSelectionMenuDialogFragment(fragment: Fragment, collectibleIds: TIntList, listener: SelectionMenuDialogFragment.Listener): SelectionMenuDialogFragment
    abstract fun canMoveCollectiblesToOtherCollectionErrorMessage(collectibles: List<PartialResult>): String?
    abstract fun getNewMoveToAnotherCollectionFragment(collectibles: List<PartialResult>): MoveToAnotherCollectionFragment
    abstract fun lazyDownloaderDidDownload(downloadResult: LazyCoverLoader.CoverDownloadResult)
    /**
     * Source of refreshRoot's ids and, rebuilt with a null in its second argument, of the quick
     * search filter.
     */
    abstract fun getCurrentDatabaseFilter(): DatabaseFilter
    abstract fun getBackdropUrlForCollectible(item: Collectible?): String
    /**
     * showDetailsFor calls it with a null folder and section and a one-item list, and only while
     * the backdrop setting is on.
     */
    abstract fun getBackdropUrlFor(collection: Folder?, sortSectionName: String?, partialResults: List<PartialResult>?): String?
    abstract suspend fun getRandomBackdropForCollectibleIds(collectibleIds: TIntList?): Any?
    abstract suspend fun getEbayUrlForCollectibleId(collectibleId: Int): Any?
    abstract fun getManageUdfDefinitionsActivityClass(): Class<*>
    abstract fun getFindCoverActivityClass(): Class<*>
    abstract fun getManageCollectionsActivityClass(): Class<*>
    abstract fun getWelcomeActivityClass(): Class<*>
    abstract fun getPreferenceActivityClass(): Class<*>
    abstract fun getMaintenanceActivityClass(): Class<*>
    abstract fun getStatisticsActivityIntent(): Intent
    abstract fun getCloudSyncActivityClass(): Class<*>
    /**
     * Bound in onCreate with BIND_AUTO_CREATE, which creates the service if needed, and unbound in
     * onDestroy.
     */
    abstract fun getCloudSyncServiceClass(): Class<out CloudSyncService>
    abstract fun getClubClzUrl(): String
    /**
     * Called by refreshDrawerMenu after the container is emptied and the header updated; the
     * add...ToDrawerMenu functions below append rows to that container.
     */
    abstract suspend fun populateDrawerMenu(license: License?)
    abstract fun updatePartialResultWithCoverDownloadResult(result: PartialResult, downloadResult: LazyCoverLoader.CoverDownloadResult)
    abstract fun getSortOptionForUpdateFromCore(): SortOption<*>
    abstract fun getPrefillActivityOptions(): PrefillActivityOptions

    //endregion

    /** The filter as a property, for the helper files that read it so. */
    val currentDatabaseFilter: DatabaseFilter
        /**
         * The property's JVM getter would be named getCurrentDatabaseFilter and clash with the
         * abstract function of that name; JvmName gives the getter a different JVM name.
         */
        @JvmName("currentDatabaseFilterProperty") get() = getCurrentDatabaseFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_layout)

        // findViewById(...)!! throws a NullPointerException at once if activity_main_layout lacks
        // an id, so the layout must supply every id used here.
        mDrawerLayout = MainDrawerLayout(findViewById(R.id.main_drawer_layout)!!)
        mDrawerContentContainer = findViewById(R.id.main_drawer_content_container)!!
        bottomBarCoverQueue = findViewById(R.id.main_bottom_bar_cover_queue)!!
        bottomBarCoverQueueProgressBar = BottomBarProgress(
            findViewById(R.id.main_bottom_bar_cover_queue_progress)!!,
            findViewById(R.id.main_bottom_bar_cover_queue_message)!!
        )
        onboardingTextView = findViewById(R.id.main_onboarding_text)!!
        onboardingTextView.text = getOnboardingEmptyDatabaseText()
        (onboardingTextView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // dp to pixels, truncated by toInt: a 40 dp margin at density 2.5 becomes 100 px.
            // Layout params of another kind leave the margin unchanged.
            it.topMargin = (getOnboardingEmptyDatabaseTextTopMarginDp() * resources.displayMetrics.density).toInt()
        }

        // Horizontal and not reversed; the collections bar below scrolls sideways.
        collectionsBarRecyclerViewLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val collectionsBar = findViewById<RecyclerView>(R.id.main_collections_bar)!!
        collectionsBar.layoutManager = collectionsBarRecyclerViewLayoutManager
        collectionsBar.adapter = SubCollectionRecyclerViewAdapter(this)

        // The tablet layout variant is recognised only by the presence of
        // main_detail_container_tablet; without it the phone manager is used, whose detail sits in
        // main_detail_container over the list.
        val isTablet = findViewById<View>(R.id.main_detail_container_tablet) != null
        layoutManager = if (isTablet) TabletLayoutManager() else PhoneLayoutManager()

        // After a recreation the fragment manager gives back the fragments it kept.
        val fm = supportFragmentManager
        // After a recreation the kept fragments are found by tag and reused; a new one comes from
        // the hook only when no fragment has the tag.
        listFragment = fm.findFragmentByTag(FRAGMENT_TAG_LIST) as? CollectibleListFragment ?: getNewCollectibleListFragment()
        detailFragment = fm.findFragmentByTag(FRAGMENT_TAG_DETAIL) as? CollectibleDetailFragment ?: getNewCollectibleDetailFragment()
        // Both fragments are added in one transaction, so checking the list alone covers both.
        // commitNow runs it synchronously, so the fragments are in the manager before the setters
        // below.
        if (!listFragment.isAdded) {
            fm.beginTransaction()
                .add(R.id.main_list_container, listFragment, FRAGMENT_TAG_LIST)
                .add(layoutManager.detailContainerId, detailFragment, FRAGMENT_TAG_DETAIL)
                .commitNow()
        }
        // The list fragment learns the layout that the chosen manager reports.
        listFragment.setLayout(layoutManager.layout)
        listFragment.setOnCollectiblePickListener(onCollectiblePickListener)
        listFragment.setSelectionModeListener(selectionModeListener)
        listFragment.setPartialResultLoadNoCoverListener(PartialResultNoCoverListener())
        setUpCollectionsTabBar()
        detailFragment.detailFragmentListener = detailFragmentListener
        attachAdditionalListenersToDetailFragment(detailFragment)
        // Starts with the detail hidden: on a phone the list shows first; the tablet manager hides
        // main_detail_container whatever it is passed.
        layoutManager.showDetail(false)
        // Runs after listFragment is set up: setUpTopBarAndFolders ends in refreshTopBar, which
        // reads the folders and the top bar it has just assigned, and setUpViewAndJumpButtons sets
        // listeners on listFragment.
        setUpTopBarAndFolders()
        setUpViewAndJumpButtons()

        setUpQuickSearchDrawerHeaderAndBars()
        // The connection stores the service and adds the sync listener once bound; onDestroy
        // removes the listener and unbinds.
        bindService(Intent(this, getCloudSyncServiceClass()), syncServiceConnection, BIND_AUTO_CREATE)
        // Removed again in onDestroy, so the helper holds no listener of a destroyed activity.
        iapHelper.addLicenseUpdateListener(licenseUpdateListener)

        // The four steps run one after another on the main thread after onCreate returns;
        // lifecycleScope cancels the coroutine if the activity is destroyed first.
        lifecycleScope.launch {
            initMainTemplateXslTransformer()
            refreshDrawerMenu(iapHelper.getLicense())
            refreshRoot()
            didLoadRoot()
        }
    }

    /**
     * Back closes, in this order: a phone's detail over the list; then, on a phone only, one
     * folder step; otherwise the default back leaves the screen. A tablet never reports its detail
     * over the list, so back skips the first branch there.
     */
    override fun onBackPressed() {
        if (layoutManager.isDetailShownOverList()) {
            layoutManager.showDetail(false)
        } else if (layoutManager is PhoneLayoutManager && navigationState.navigationSteps.isNotEmpty()) {
            folderBack()
        } else {
            super.onBackPressed()
        }
    }

    //region list and detail

    private val onCollectiblePickListener = object : CollectibleListFragment.OnCollectiblePickListener {
        // A position outside the list ends silently. Both prefs are set so that focus and detail
        // follow this collectible across reloads: loadCollectiblesInList, doDingen and the jump
        // button read them.
        override fun onPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int) {
            val partialResult = collectibles.getOrNull(position) ?: return
            prefs.focusedCollectibleUniqueID = partialResult.id
            prefs.selectedCollectibleIDForDetail = partialResult.id
            showDetailsFor(collectibles, position)
        }

        // A long press only starts selection mode; which item was pressed is handled by the list
        // fragment.
        override fun onLongPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int) {
            startSelectionMode()
        }

        override fun onSelectionPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int) {
            updateSelectionCount()
        }

        // Kept in prefs, so the thumbnail count survives a restart.
        override fun getNumberOfHorizontalThumbs(): Int = prefs.numberOfHorizontalThumbs

        override fun didSetNumberOfHorizontalThumbs(numberOfHorizontalThumbs: Int) {
            prefs.numberOfHorizontalThumbs = numberOfHorizontalThumbs
        }
    }

    /**
     * Shake to shuffle (a setting): a shake shows a random book of the list, as a tap on it would.
     * ShakeTimeOutTask ends the pause that follows, so one shake shows one book.
     */
    private val shakeListener = object : SensorEventListener {
        // The values are in m/s² and include gravity, so a phone at rest measures about 9.8 and
        // stays below SHAKE_ACCELERATION. During a pause, or with a null or empty list, the event
        // is ignored.
        override fun onSensorChanged(event: SensorEvent) {
            val (x, y, z) = event.values
            if (sqrt(x * x + y * y + z * z) < SHAKE_ACCELERATION || mShakeTimeOutTime != null) return
            val collectibles = listFragment.getCollectibles()?.takeIf { it.isNotEmpty() } ?: return
            mShakeTimeOutTime = Date()
            // Each shake schedules its task on a new Timer; SHAKE_TIME_OUT_MS later the task ends
            // the pause.
            Timer().schedule(ShakeTimeOutTask(this@MainLayoutActivity), SHAKE_TIME_OUT_MS)
            // Random.nextInt(size) gives 0 to size - 1, e.g. 0 to 41 for 42 books. The pick goes
            // through onPick, so prefs and details change as for a tap.
            onCollectiblePickListener.onPick(listFragment, collectibles, Random.nextInt(collectibles.size))
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }

    /**
     * position must be inside collectibles, as collectibles[position] reads it. With the backdrop
     * setting off the url is null, which updateBackDrop is given as is.
     */
    fun showDetailsFor(collectibles: List<PartialResult>, position: Int) {
        detailFragment.setPartialResults(collectibles, position)
        val url = if (prefs.getShowBackdropBehindDetails()) getBackdropUrlFor(null, null, listOf(collectibles[position])) else null
        detailFragment.updateBackDrop(url)
        layoutManager.showDetail(true)
    }

    private val detailFragmentListener = object : CollectibleDetailFragment.DetailFragmentListener {
        // An edit made inside the template changes stored data, so the cache is dropped and the
        // list reloaded.
        override fun collectibleInTemplateEdited(fragment: CollectibleDetailFragment) {
            invalidateDataSets()
            refreshAllFragments()
        }

        override fun shouldFindAndShow(fragment: CollectibleDetailFragment, collectibleId: Int) {
            lifecycleScope.launch { this@MainLayoutActivity.shouldFindAndShow(collectibleId) }
        }

        // Paging through the details changes the picked collectible; storing it lets a reload keep
        // the detail on it and the jump button find it.
        override fun detailFragmentDidScroll(fragment: CollectibleDetailFragment, collectibleId: Int) {
            prefs.selectedCollectibleIDForDetail = collectibleId
            lifecycleScope.launch { this@MainLayoutActivity.detailFragmentDidScroll(collectibleId) }
        }

        override fun editButtonPushed(fragment: CollectibleDetailFragment, collectibleId: Int) {
            // The edit screen steps through the books that the details page through.
            val ids = fragment.partialResults.map { it.id }.toIntArray()
            // An id among the paged ids opens the edit screen at its index, e.g. ids [7, 9, 12]
            // and id 9 give index 1; an id outside them opens alone at index 0.
            editLauncher.launch(if (collectibleId in ids) editInput(ids, ids.indexOf(collectibleId)) else editInput(intArrayOf(collectibleId), 0))
        }

        override fun menuButtonPushed(fragment: CollectibleDetailFragment, selectedCollectibles: TIntArrayList, v: Button) {
            lifecycleScope.launch { this@MainLayoutActivity.menuButtonPushed(fragment, selectedCollectibles, v) }
        }

        override fun willHideFullCover(fragment: CollectibleDetailFragment) {
            lifecycleScope.launch { this@MainLayoutActivity.willHideFullCover() }
        }
    }

    /**
     * workFragmentWillDuplicate and workFragmentDidDuplicate pair an increase and a decrease of
     * the load count, so the indicator shows for the whole duplication.
     */
    val duplicateWorkFragmentListener = object : DuplicateWorkFragment.Listener {
        override fun workFragmentWillDuplicate(fragment: DuplicateWorkFragment) {
            increaseLoadCount()
        }

        override fun workFragmentDidDuplicate(fragment: DuplicateWorkFragment) {
            decreaseLoadCount()
            endSelectionMode()
            invalidateDataSets()
            refreshAllFragments()
            lifecycleScope.launch { runAutoSync() }
        }
    }

    fun updateDetailViewBackdrop(url: String?) {
        detailFragment.updateBackDrop(url)
    }

    /**
     * url is a local file path, loaded by Picasso from a File; fit with centerCrop fills the view
     * and crops the overflow. Null or empty clears the image.
     */
    fun updateListBackdrop(url: String?) {
        val backdrop = findViewById<ImageView>(R.id.main_list_backdrop)!!
        if (url.isNullOrEmpty()) {
            backdrop.setImageDrawable(null)
        } else {
            com.squareup.picasso.Picasso.get().load(java.io.File(url)).fit().centerCrop().into(backdrop)
        }
    }

    /** The ids of all collectibles that pass the filter, before any folder is applied. */
    suspend fun getRootCollectibleIdSet(filter: DatabaseFilter?): CollectibleIdSet {
        // A null filter means the current one from the hook.
        val ids = database.helper.getCollectibleIdsForFilter(filter ?: getCurrentDatabaseFilter())
        return CollectibleIdSet(ids)
    }

    /**
     * Ids of the whole filtered collection, before any folder step narrows them.
     */
    class CollectibleIdSet(val collectibleIds: TIntList)

    /** Loads the current collection's collectibles, sorted as saved, into the list. */
    suspend fun refreshRoot() {
        /**
         * The increase and the decrease at the end bracket the whole reload, so the indicator
         * stays on while it runs.
         */
        increaseLoadCount()
        subCollections = database.helper.getSubCollections()
        findViewById<RecyclerView>(R.id.main_collections_bar)!!.let {
            // The bar needs the setting on and at least two collections: one collection alone
            // hides it.
            it.visibility = if (prefs.showCollectionsBar && subCollections.size > 1) View.VISIBLE else View.GONE
            it.adapter?.notifyDataSetChanged()
        }
        val ids = getRootCollectibleIdSet(getCurrentDatabaseFilter()).collectibleIds
        /**
         * Only the no-folder branch uses these ids; loadFolderLevel works from navigationState and
         * the folders alone.
         */
        if (folders.isEmpty()) layoutManager.loadAllCollectiblesInList(ids) else loadFolderLevel()
        /**
         * Uses the database total, not the filtered ids, so a filter with no match does not show
         * the onboarding text.
         */
        onboardingTextView.visibility = if (database.helper.getTotalNumberOfCollectibles() == 0L) View.VISIBLE else View.GONE
        decreaseLoadCount()
    }

    private suspend fun loadCollectiblesInList(ids: TIntList) {
        // The current collection's type id picks the saved sort option and order; a hash with no
        // collection falls back to type id 0.
        val subCollection = subCollections.firstOrNull { it.hash == prefs.currentCollectionHash }
        val collectionTypeId = subCollection?.collectionTypeId ?: 0
        val sortOption = prefs.getSavedSortOptionConfig(collectionTypeId)
        val ascending = prefs.getSavedSortOrderIsAscending(collectionTypeId)
        // SortSettings carries the two settings for ignoring sort titles and sort names; the
        // licence is passed along with them.
        val partialResults = database.helper.getSortedPartialResultsForCollectibleIds(
            ids, sortOption, ascending, SortSettings(prefs.sortingIgnoreCollectibleSortTitles, prefs.sortingIgnoreLookUpItemSortNames), iapHelper.getLicense()
        ).partialResults
        // Rebuilt from the same list the fragment shows, so a downloaded cover can find its row by
        // id.
        partialResultsCache?.setPartialResults(partialResults)
        listFragment.setCollectibles(partialResults, null, null, null, false, null, null, null)
        // The detail keeps following the collectible picked last, if it is still in the list.
        val index = partialResults.indexOfFirst { it.id == prefs.selectedCollectibleIDForDetail }
        // When the picked collectible is no longer listed, indexOfFirst gives -1 and the detail
        // keeps its previous list.
        if (index >= 0) {
            detailFragment.setPartialResults(partialResults, index)
        }
    }

    /**
     * Launches and returns at once; callers go on before the reload ends, and each call runs its
     * own full refreshRoot.
     */
    fun refreshAllFragments() {
        lifecycleScope.launch { refreshRoot() }
    }

    /**
     * Only the partial-results cache is cleared; the next refreshRoot fills it again.
     */
    fun invalidateDataSets() {
        partialResultsCache?.clear()
    }

    fun clearCaches(partialResults: Boolean, folders: Boolean) {
        if (partialResults) partialResultsCache?.clear()
    }

    /**
     * finish triggers onDestroyActionMode, which resets the list too; with no action mode running,
     * only the list is reset here.
     */
    fun endSelectionMode() {
        listFragment.setInSelectionMode(false)
        selectionActionMode?.finish()
    }

    /**
     * Cleared first, then header, then the subclass's rows, so rows never pile up across
     * refreshes.
     */
    suspend fun refreshDrawerMenu(license: License?) {
        mDrawerContentContainer.removeAllViews()
        updateDrawerHeader(license)
        populateDrawerMenu(license)
    }

    /**
     * The new hash becomes current before the reload, so refreshRoot's filter and sort lookups see
     * the new collection.
     */
    fun didSelectSubCollection(subCollection: SubCollectionBase) {
        prefs.currentCollectionHash = subCollection.hash
        invalidateDataSets()
        refreshAllFragments()
    }

    /** Opens the add screen with the given add index. */
    fun showAddAuto(addIndex: Int) {
        // The add index travels as an int extra; showAddAutoIfLicensed checks the subscription
        // before calling this.
        val intent = Intent(this, appConstants.addAutoClass)
        intent.putExtra(INTENT_EXTRA_INT_ADDINDEX, addIndex)
        addAutoLauncher.launch(intent)
    }

    /** The add screen's result goes to OnActivityResult.kt, which shows the book added last. */
    private val addAutoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        lifecycleScope.launch { onActivityResult(result.data, result.data?.extras) }
    }

    fun showIAPScreen() {
        startActivity(Intent(this, appConstants.iapActivityClass))
    }

    /** A new user with a trial on offer: the welcome screen, which starts free mode or opens the purchase screen. */
    fun showTrialScreen() {
        startActivity(Intent(this, getWelcomeActivityClass()))
    }

    /**
     * The hook returns Class<*>; the unchecked cast gives the input the ManageCollectionsActivity
     * subclass it needs.
     */
    fun showManageCollectionsActivity() {
        @Suppress("UNCHECKED_CAST")
        manageCollectionsLauncher.launch(com.renvinia.android.managecollections.ManageCollectionsActivityInput(
            getManageCollectionsActivityClass() as Class<out com.renvinia.android.managecollections.ManageCollectionsActivity>))
    }

    //region selection mode, collections

    private var selectionActionMode: androidx.appcompat.view.ActionMode? = null

    /** A long press starts selection mode: the list's selection bar and an action mode for its title. */
    fun startSelectionMode() {
        // Only the first call starts the mode; later calls, such as a second long press, just
        // update the count.
        if (selectionActionMode == null) {
            listFragment.setInSelectionMode(true)
            listFragment.showSelectionBottomBar()
            selectionActionMode = startSupportActionMode(selectionActionModeCallback)
        }
        updateSelectionCount()
    }

    /**
     * The select button offers "none" once every collectible is selected and "all" otherwise; the
     * title shows the count, e.g. "3 selected".
     */
    private fun updateSelectionCount() {
        val numSelected = listFragment.getNumSelected()
        listFragment.setNumSelected(numSelected)
        if (listFragment.areAllCollectiblesSelected()) listFragment.setSelectButtonToSelectNone() else listFragment.setSelectButtonToSelectAll()
        selectionActionMode?.title = "$numSelected selected"
    }

    private val selectionActionModeCallback = object : androidx.appcompat.view.ActionMode.Callback {
        // The single item is always shown as an action; onActionItemClicked opens the status
        // picker for any item.
        override fun onCreateActionMode(mode: androidx.appcompat.view.ActionMode, menu: android.view.Menu): Boolean {
            menu.add("Collection Status").setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
            lifecycleScope.launch { updateBarsOnCreateActionMode() }
            return true
        }

        // false: nothing in the menu changes after creation.
        override fun onPrepareActionMode(mode: androidx.appcompat.view.ActionMode, menu: android.view.Menu): Boolean = false

        override fun onActionItemClicked(mode: androidx.appcompat.view.ActionMode, item: android.view.MenuItem): Boolean {
            lifecycleScope.launch { showChangeCollectionStatus(listFragment.getSelectedCollectibles()) }
            return true
        }

        // Reached both through endSelectionMode and when the user closes the mode. Clearing
        // selectionActionMode lets startSelectionMode start a new one; bars and auto-sync are
        // updated afterwards in a coroutine.
        override fun onDestroyActionMode(mode: androidx.appcompat.view.ActionMode) {
            selectionActionMode = null
            listFragment.setInSelectionMode(false)
            listFragment.hideSelectionBottomBar()
            lifecycleScope.launch {
                updateBarsOnDestroyActionMode()
                tryAutoSyncOnDestroyActionMode()
            }
        }
    }

    /** The status picker for the selected collectibles, their shared status checked; a pick saves it on each, then selection mode ends. */
    private suspend fun showChangeCollectionStatus(selectedCollectibles: TIntList) {
        // Ids whose collectible is no longer in the database are skipped.
        val collectibles = selectedCollectibles.toArray().toList().mapNotNull { database.helper.getCollectible(it) }
        val fragment = com.renvinia.android.main.ChangeCollectionStatusDialogFragment()
        // Two collectibles with the same status give that status; differing statuses, or an empty
        // selection, give null, so nothing is preselected.
        fragment.currentCollectionStatus = collectibles.map { it.getCollectionStatus() }.distinct().singleOrNull()
        fragment.listener = object : com.renvinia.android.main.ChangeCollectionStatusDialogFragment.Listener {
            override fun saveCollectionStatus(changeCollectionStatusDialogFragment: com.renvinia.android.main.ChangeCollectionStatusDialogFragment, collectionStatus: com.renvinia.android.enums.CollectionStatus) {
                lifecycleScope.launch {
                    // Each collectible is marked dirty and saved one by one; selection mode ends
                    // and the list reloads only after the last save.
                    for (collectible in collectibles) {
                        collectible.setCollectionStatus(collectionStatus)
                        collectible.setDirty(true)
                        database.helper.saveCollectibleChanges(collectible, true, true)
                    }
                    endSelectionMode()
                    invalidateDataSets()
                    refreshRoot()
                }
            }
        }
        fragment.show(supportFragmentManager, "FRAGMENT_TAG_CHANGE_COLLECTION_STATUS")
    }

    private val selectionModeListener = object : CollectibleListFragment.SelectionModeListener {
        // Toggles between selecting all and none, then updates count and button text to match.
        override fun selectAllButtonPushed(fragment: CollectibleListFragment) {
            listFragment.toggleSelection()
            updateSelectionCount()
        }

        // The selection is read when the button is pushed and handed to the menu's listener, which
        // works on that list.
        override fun menuButtonPushed(fragment: CollectibleListFragment, actionModeButtons: Button) {
            lifecycleScope.launch {
                val selectedCollectibles = listFragment.getSelectedCollectibles()
                val menu = getNewSelectionMenuDialogFragment(listFragment, selectedCollectibles, SelectionMenuListenerImpl(selectedCollectibles))
                menu.source = actionModeButtons
                menu.show(supportFragmentManager, "FRAGMENT_TAG_SELECTION_MENU_DIALOG_FRAGMENT")
            }
        }
    }

    /** Manage Collections reports whether it changed anything; a collection picked there is current on return. */
    private val manageCollectionsLauncher = registerForActivityResult(com.renvinia.android.managecollections.ManageCollectionsActivity.Contract()) { didChange ->
        if (didChange) invalidateDataSets()
        // The list and bars reload on every return; the cache is dropped only when Manage
        // Collections reports a change.
        lifecycleScope.launch {
            refreshRoot()
            refreshBottomBarsAndButtons()
        }
    }

    /** The tab bar under the list: the collections menu and the collection status filter. */
    private fun setUpCollectionsTabBar() {
        findViewById<View>(R.id.main_collections_menu_button)!!.setOnClickListener { v ->
            lifecycleScope.launch { showCollectionsMenu(v) }
        }
        findViewById<View>(R.id.main_collection_status_filter_button)!!.setOnClickListener { v ->
            val fragment = com.renvinia.android.main.CollectionStatusFilterDialogFragment()
            // One saved status is preselected; with several saved, singleOrNull preselects
            // nothing.
            fragment.currentCollectionStatus = prefs.savedCollectionStatuses.singleOrNull()
            fragment.source = v
            fragment.listener = collectionStatusFilterListener
            fragment.show(supportFragmentManager, com.renvinia.android.main.CollectionStatusFilterDialogFragment.FRAGMENT_TAG)
        }
    }

    private val collectionStatusFilterListener = object : com.renvinia.android.main.CollectionStatusFilterDialogFragment.Listener {
        override fun addMenuDialogFragmentDidPickCollectionStatus(menuDialogFragment: com.renvinia.android.main.CollectionStatusFilterDialogFragment, collectionStatus: com.renvinia.android.enums.CollectionStatus?) {
            menuDialogFragment.dismiss()
            // A null pick means no filter, stored as every status; any other pick narrows to that
            // one status.
            prefs.savedCollectionStatuses = if (collectionStatus == null) com.renvinia.android.enums.CollectionStatus.allStatuses() else setOf(collectionStatus)
            invalidateDataSets()
            lifecycleScope.launch {
                refreshRoot()
                updateActionButtonsOnFilterItemSelected()
            }
        }
    }

    //endregion

    //region drawer menu rows and licence dialogs

    val accountLicenseUtil: com.renvinia.android.util.AccountLicenseUtil = object : com.renvinia.android.util.AccountLicenseUtil() {
        // Gives the licence dialogs the activity's support fragment manager.
        override fun getFragmentManager(): androidx.fragment.app.FragmentManager = supportFragmentManager
    }

    /** Tells the user an active subscription is needed; an invalid password gets the login prompt. */
    fun showUnlicensedAlertForLicense(license: License?) {
        // A null licence shows nothing, and nothing is shown once the fragment manager has saved
        // its state.
        val license = license ?: return
        if (supportFragmentManager.isStateSaved) return
        if (!license.isPasswordValid) {
            accountLicenseUtil.showInvalidPasswordDialog()
            return
        }
        com.renvinia.android.fragment.ThreeButtonDialogFragment.newInstance(
            "Subscription required",
            "To use this online service you need an active subscription.",
            "Manage subscriptions",
            null,
            "Cancel",
            object : com.renvinia.android.fragment.ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
                override fun onPositiveButtonClicked(fragment: com.renvinia.android.fragment.ThreeButtonDialogFragment) {
                    showIAPScreen()
                }
            }
        ).showSafely(supportFragmentManager, "FRAGMENT_TAG_NO_SUBSCRIPTION")
    }

    /** The edit screen's result: saved or removed books show in the list and go to the cloud with auto-sync. */
    private val editLauncher = registerForActivityResult(com.renvinia.android.edit.EditActivity.Contract()) { output ->
        if (output.hasSavedChanges || output.didDelete) {
            invalidateDataSets()
            refreshAllFragments()
            lifecycleScope.launch { runAutoSync() }
        }
    }

    /** The edit screen on the collectible at the index, with previous and next among the others. */
    fun editInput(collectibleIds: IntArray, index: Int): com.renvinia.android.edit.EditActivity.EditActivityInput {
        @Suppress("UNCHECKED_CAST")
        return com.renvinia.android.edit.EditActivity.EditActivityInput(
            appConstants.editActivityClass as Class<out com.renvinia.android.edit.EditActivity>, index, collectibleIds.toTypedArray(),
            com.renvinia.android.edit.EditActivity.EditMode.EDIT, 0, com.renvinia.android.edit.EditPrefillValues()
        )
    }

    /** Opens the edit screen in add-manually mode, after the same licence checks as duplicating. */
    fun checkPasswordLicenseAndShowAddManually(addIndex: Int) {
        // Checked in order: an invalid password gets the login prompt; an expired licence that is
        // not grandfathered, or free mode at or past its maximum (e.g. a limit of 100 with 100
        // stored), goes to the purchase screen; only then does the edit screen open.
        val license = iapHelper.getLicense()
        if (!license.isPasswordValid) {
            accountLicenseUtil.showInvalidPasswordDialog()
        } else if (license.isExpired && !license.isGrandfathered) {
            showIAPScreen()
        } else if (license.isInFreeMode && database.helper.getTotalNumberOfCollectibles() >= appConstants.freeModeMaxCollectibles) {
            showIAPScreen()
        } else {
            @Suppress("UNCHECKED_CAST")
            val input = com.renvinia.android.edit.EditActivity.EditActivityInput(
                appConstants.editActivityClass as Class<out com.renvinia.android.edit.EditActivity>, 0, arrayOf(),
                com.renvinia.android.edit.EditActivity.EditMode.ADD_MANUALLY, addIndex, com.renvinia.android.edit.EditPrefillValues()
            )
            // Started with the contract's intent but not through a launcher, so no result comes
            // back to this screen.
            startActivity(com.renvinia.android.edit.EditActivity.Contract().createIntent(this, input))
        }
    }

    /**
     * Only for a single collectible, and only while the setting is on.
     */
    fun shouldShowEbayLinkInDetailsActionMenu(collectibleIds: TIntList): Boolean =
        prefs.getShowEbayLinks() && collectibleIds.size() == 1

    /** "Find sold listings on eBay" or "Find on eBay", by the search filter and the item's status. */
    fun getEbayOptionTitleText(collectibleIds: TIntList): String {
        // With more than one id, or an id without a collectible, the plain "Find on eBay" text is
        // used.
        val collectible = if (collectibleIds.size() == 1) database.helper.getCollectible(collectibleIds.get(0)) else null
        collectible ?: return com.renvinia.android.ebay.EbayLinkFetcher.FIND_ON_EBAY_TEXT
        return com.renvinia.android.ebay.EbayLinkFetcher.getEbayLinkText(prefs.getEbaySearchFilter(), collectible.getCollectionStatus())
    }

    /**
     * Every row closes the drawer before it runs its action.
     */
    private fun addDrawerMenuRow(iconRes: Int, title: String, detail: String?, onClick: () -> Unit) {
        mDrawerContentContainer.addView(DrawerMenuView(this, iconRes, title, detail, false, View.OnClickListener {
            mDrawerLayout.closeDrawers(false)
            onClick()
        }))
    }

    /** Offers the cloud backup while no account is logged in. */
    fun addCloudBackupSectionToDrawerMenu(license: License?) {
        // A stored user name means an account is logged in; then this section adds nothing.
        if (!TextUtils.isEmpty(prefs.clzUserName)) return
        addDrawerMenuRow(R.drawable.ic_cloud24, "Back up to the Cloud", "Not logged in") {
            cloudSyncLauncher.launch(Intent(this, getCloudSyncActivityClass()))
        }
        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
    }

    fun addManageCollectionsToDrawerMenu() {
        addDrawerMenuRow(R.drawable.ic_collections24, "Manage Collections", null) { showManageCollectionsActivity() }
    }

    fun addManagePickListsOptionToDrawerMenu() {
        addDrawerMenuRow(R.drawable.ic_picklists24, "Manage Pick Lists", null) {
            startActivity(Intent(this, appConstants.managePickListsActivityClass))
        }
    }

    fun addManageCustomFieldsToDrawerMenu() {
        addDrawerMenuRow(R.drawable.ic_custom_fields24, "Manage Custom Fields", null) {
            startActivity(Intent(this, getManageUdfDefinitionsActivityClass()))
        }
    }

    fun addCloudSyncSectionToDrawerMenu() {
        mDrawerContentContainer.addView(DrawerMenuTitleView(this, "Cloud"))
        addDrawerMenuRow(R.drawable.ic_sync24, "Sync with Cloud", prefs.clzUserName) {
            cloudSyncLauncher.launch(Intent(this, getCloudSyncActivityClass()))
        }
        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
    }

    /**
     * A null output, as on cancel, changes nothing; otherwise the picked levels are saved as
     * identifiers before folderPicked applies them.
     */
    private val folderActivityLauncher = registerForActivityResult(com.renvinia.android.fragment.FolderActivity.Contract()) { output ->
        output ?: return@registerForActivityResult
        prefs.setSelectedFolders(output.folderSet.identifiers)
        invalidateDataSets()
        folderPicked(output.folderSet.folders)
    }

    fun addFolderOptionToDrawerMenu() {
        addDrawerMenuRow(R.drawable.ic_folder_outline_24px, "Folders", null) {
            folderActivityLauncher.launch(com.renvinia.android.fragment.FolderActivity.FolderActivityInput())
        }
    }

    fun addStatisticsOptionToDrawerMenu() {
        addDrawerMenuRow(R.drawable.ic_statistics24, "Statistics", null) { startActivity(getStatisticsActivityIntent()) }
    }

    fun addPrefillOptionToDrawerMenu() {
        addDrawerMenuRow(R.drawable.ic_prefill24, "Pre-fill", null) {
            val intent = Intent(this, appConstants.prefillActivityClass)
            intent.putExtra("INTENT_EXTRA_OPTIONS", getPrefillActivityOptions())
            startActivity(intent)
        }
    }

    fun addMaintenanceOptionToDrawerMenu() {
        addDrawerMenuRow(R.drawable.ic_maintenance24, "Maintenance", null) {
            maintenanceLauncher.launch(Intent(this, getMaintenanceActivityClass()))
        }
    }

    /** Maintenance (request 134) reports whether it changed the data, e.g. cleared the database. */
    private val maintenanceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.data?.getBooleanExtra(com.renvinia.android.maintenance.MaintenanceActivity.RESULT_EXTRA_DID_MESS_WITH_DATA, false) == true) {
            invalidateDataSets()
            refreshAllFragments()
        }
        // "Update all from cloud" marked everything to come again from the cloud: the sync screen syncs at once.
        if (result.data?.getBooleanExtra(com.renvinia.android.maintenance.MaintenanceActivity.RESULT_EXTRA_DID_SHOULD_SYNC_WITH_CLOUD_IMMEDIATELY, false) == true) {
            // The same sync launcher as the drawer uses, so its result reloads the list the same
            // way.
            cloudSyncLauncher.launch(Intent(this, getCloudSyncActivityClass()).putExtra(CloudSyncActivity.INTENT_INPUT_SYNC_IMMEDIATELY, true))
        }
    }

    fun addSettingsOptionToDrawerMenu() {
        addDrawerMenuRow(R.drawable.ic_settings24, "Settings", null) {
            // The settings contract is told whether the tablet layout is in use.
            preferenceLauncher.launch(layoutManager is TabletLayoutManager)
        }
    }

    /** Settings report what they changed: a theme or layout change rebuilds the screen; a template, display or currency change reloads the list and details. */
    private val preferenceLauncher = registerForActivityResult(com.renvinia.android.preferences.CLZPreferenceActivity.Contract(getPreferenceActivityClass())) { output ->
        if (output.themeChanged || output.didChangeLayout) {
            // A theme or layout change needs a rebuilt screen; recreate covers the reload, so no
            // cache drop is needed.
            recreate()
        } else if (output.templateChanged || output.reloadMainListAfterClose || output.didChangeCurrency || output.didDirectImport) {
            invalidateDataSets()
            refreshAllFragments()
        }
    }

    fun addHelpSectionToDrawerMenu() {
        addDrawerMenuRow(R.drawable.ic_help24, "Help", null) {
            // Opens the manual's URL in whatever app handles ACTION_VIEW.
            startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(appConstants.manualURL)))
        }
    }

    //endregion

    //endregion

    //region quick search, drawer header, bars

    /** The quick search options of the app; null where the app has none. */
    open val quickSearchManager: QuickSearchManager? get() = null

    lateinit var searchView: CLZSearchView
        private set
    private lateinit var quickSearchResultsView: RecyclerView
    private lateinit var addButton: View
    /**
     * The running quick search; each change of the text cancels it, so only the latest query
     * writes results.
     */
    private var quickSearchJob: Job? = null

    /** The login and sign-up screen; on return the licence, drawer and bars are fetched again. */
    /** The sync screen (request 214) logs in and syncs: the drawer follows the account, the list the books that the sync changed. */
    private val cloudSyncLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        lifecycleScope.launch { refreshAfterLoginSignUp() }
        // The login refresh runs on every return; the list reloads only when the sync screen
        // reports changes.
        if (result.data?.getBooleanExtra(CloudSyncActivity.INTENT_RESULT_HAS_SYNC_CHANGES, false) == true) {
            invalidateDataSets()
            refreshAllFragments()
        }
    }

    private fun setUpQuickSearchDrawerHeaderAndBars() {
        searchView = findViewById(R.id.main_search_view)!!
        quickSearchResultsView = findViewById(R.id.main_quick_search_results)!!
        quickSearchResultsView.layoutManager = LinearLayoutManager(this)
        val adapter = getQuickSearchAdapter()
        // The callbacks are set on the adapter returned here; quickSearchTextChanged and
        // hideQuickSearchResults call the hook again and update the adapter it returns.
        adapter.onResultClicked = { result -> quickSearchResultPicked(result) }
        adapter.onShowAllClicked = { quickSearchShowAllPicked() }
        quickSearchResultsView.adapter = adapter
        searchView.onQueryChanged = { query -> quickSearchTextChanged(query) }
        searchView.onScanClicked = { showBarcodeScanPopUp() }

        addButton = findViewById(R.id.main_add_button)!!
        addButton.setOnClickListener { addButtonPushed() }

        // Both header buttons close the drawer first, then open the sync screen or the purchase
        // screen.
        findViewById<DrawerHeaderView>(R.id.main_drawer_header)!!.listener = object : DrawerHeaderViewListener {
            override fun clzAccountButtonPushed(view: DrawerHeaderView) {
                mDrawerLayout.closeDrawers(false)
                cloudSyncLauncher.launch(Intent(this@MainLayoutActivity, getCloudSyncActivityClass()))
            }

            override fun subscriptionButtonPushed(view: DrawerHeaderView) {
                mDrawerLayout.closeDrawers(false)
                showIAPScreen()
            }
        }
        // The expired bar leads to the purchase screen, the account suggestion bar to the sync
        // screen.
        findViewById<ExpiredBar>(R.id.main_expired_bar)!!.myClickListener = View.OnClickListener { showIAPScreen() }
        findViewById<AccountSuggestionBar>(R.id.main_account_suggestion_bar)!!.myClickListener = View.OnClickListener {
            cloudSyncLauncher.launch(Intent(this, getCloudSyncActivityClass()))
        }
    }

    /** After the first load: the bars follow the licence, the detail its margin; an empty collection points at the add button. */
    private suspend fun didLoadRoot() {
        // Runs once, after the first refreshRoot in onCreate's coroutine.
        layoutManager.updateBottomBars(iapHelper.getLicense())
        setDetailBottomMargin()
        if (database.helper.getTotalNumberOfCollectibles() == 0L) {
            // Only when the database holds no collectibles at all.
            ScaleHighlightAnimator.INSTANCE.animateHighlight(addButton, 2)
        }
    }

    /** Up to five hits for the typed text in the current collection; an empty field shows the whole list again. */
    private fun quickSearchTextChanged(query: String) {
        quickSearchJob?.cancel()
        val adapter = getQuickSearchAdapter()
        // A blank query hides the hits; if a "show all" search was saved, it is dropped and the
        // list reloads unfiltered. Without a saved search nothing reloads.
        if (query.isBlank()) {
            hideQuickSearchResults()
            if (!prefs.savedSearchString.isNullOrEmpty()) {
                prefs.savedSearchString = null
                invalidateDataSets()
                refreshAllFragments()
            }
            return
        }
        quickSearchJob = lifecycleScope.launch {
            quickSearchManager?.quickSearchManagerOptions
            val filter = getCurrentDatabaseFilter()
            @Suppress("UNCHECKED_CAST")
            val results = doQuickSearch(DatabaseFilter(filter.collectionstatuses, null, filter.collectionHash, filter.lookUpItemIdFilter), query) as? List<QuickSearchResult> ?: emptyList()
            adapter.quickSearchString = query
            adapter.results = results
            adapter.notifyDataSetChanged()
            // The results view hides when nothing matched, so an empty list never shows a lone
            // "show all" row.
            quickSearchResultsView.visibility = if (results.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun hideQuickSearchResults() {
        val adapter = getQuickSearchAdapter()
        adapter.results = emptyList()
        adapter.notifyDataSetChanged()
        quickSearchResultsView.visibility = View.GONE
    }

    /** A hit opens its details. */
    private fun quickSearchResultPicked(result: QuickSearchResult) {
        // Both prefs become result.id, so after the reload doDingen shows the detail, unless the
        // id is 0.
        hideQuickSearchResults()
        prefs.focusedCollectibleUniqueID = result.id
        prefs.selectedCollectibleIDForDetail = result.id
        lifecycleScope.launch {
            refreshRoot()
            layoutManager.doDingen(null, AnimationDirection.STATIC)
        }
    }

    /** "Show all" lists every match of the typed text. */
    private fun quickSearchShowAllPicked() {
        // The typed text becomes the saved search; the reload that follows lists every match.
        prefs.savedSearchString = searchView.query
        hideQuickSearchResults()
        invalidateDataSets()
        refreshAllFragments()
    }

    /** The search field's scan button: the camera pop-up, whose scanned ISBN becomes the search (BarcodeScanListener). */
    private fun showBarcodeScanPopUp() {
        // Whether extensions can serve barcode searches is passed to the pop-up before it shows.
        val popUp = getNewBarcodeScanPopUpFragment()
        popUp.extensionSupport = hasExtensionSupportForBarcodeSearch()
        popUp.listener = BarcodeScanListener(searchView, this)
        popUp.showSafely(supportFragmentManager, "FRAGMENT_TAG_BARCODE_SCAN_POPUP")
    }

    /** The add button: the choice of how to add (scan or search) until the user turns it off, then the add screen. */
    private fun addButtonPushed() {
        // With the onboarding choice turned off, the add screen opens at index 0.
        if (!prefs.getShouldShowAddAutoOnboardingPopUp()) {
            showAddAutoIfLicensed(0)
            return
        }
        val dialog = getNewChooseAddTabDialogFragment(0)
        dialog.listener = object : ChooseAddTabDialogFragment.Listener {
            override fun onboardingDialogShouldCloseWithTabIndex(fragment: ChooseAddTabDialogFragment, tabIndex: Int, dontShowAgain: Boolean) {
                fragment.dismiss()
                // The tab picked is still used even when "don't show again" is set.
                if (dontShowAgain) prefs.setShouldShowAddAutoOnboardingPopUp(false)
                showAddAutoIfLicensed(tabIndex)
            }
        }
        dialog.showSafely(supportFragmentManager, "FRAGMENT_TAG_CHOOSE_ADD_TAB")
    }

    private fun showAddAutoIfLicensed(addIndex: Int) {
        val license = iapHelper.getLicense()
        // Only the indexes the subclass names need a subscription; a subscribed licence always
        // passes.
        if (needsSubscriptionForAddIndex(addIndex) && !license.isSubscribed) {
            showUnlicensedAlertForLicense(license)
        } else {
            showAddAuto(addIndex)
        }
    }

    private suspend fun updateDrawerHeader(license: License?) {
        findViewById<DrawerHeaderView>(R.id.main_drawer_header)!!
            .updateWithLicense(prefs.clzUserName, prefs.clzPassword, license, database, appConstants)
    }

    /** The renew bar counts the days since expiry; the cloud backup nudge shows from 10 items while no account is logged in. */
    private fun updateExpiredAndAccountSuggestionBars(license: License) {
        findViewById<ExpiredBar>(R.id.main_expired_bar)!!.updateTextWith(license.numberOfDaysExpired)
        val accountSuggestionBar = findViewById<AccountSuggestionBar>(R.id.main_account_suggestion_bar)!!
        val count = database.helper.getTotalNumberOfCollectibles().toInt()
        // Shown only while logged out and only when the bar's own threshold accepts the count; the
        // text is set only when shown.
        val show = TextUtils.isEmpty(prefs.clzUserName) && accountSuggestionBar.hasEnoughCollectiblesToShowBar(count)
        if (show) accountSuggestionBar.updateTextWith(count, appConstants.collNameLowerCaseForCount(count))
        accountSuggestionBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    //endregion

    //region load and block counters

    fun increaseLoadCount() {
        loadCount++
        findViewById<View>(R.id.main_loading_indicator)?.visibility = View.VISIBLE
    }

    fun decreaseLoadCount() {
        loadCount--
        if (loadCount <= 0) {
            loadCount = 0
            findViewById<View>(R.id.main_loading_indicator)?.visibility = View.GONE
        }
    }

    fun incrementLazyLoadingBlock() {
        // pause runs on every increment; resume only when the count is back at zero.
        lazyLoadingBlockCount++
        CLZApplication.instance.lazyCoverLoader.pause()
    }

    fun decrementLazyLoadingBlock() {
        lazyLoadingBlockCount--
        if (lazyLoadingBlockCount <= 0) {
            lazyLoadingBlockCount = 0
            CLZApplication.instance.lazyCoverLoader.resume()
        }
    }

    /** Starts a sync when auto-sync is on, nothing blocks it and the bound sync service is idle. */
    suspend fun tryAutoSync() {
        // All three must hold: a bound service, auto-sync on with no block, and no sync running.
        // The last argument is true when prefs.lastUpdateCount is 0.
        val service = cloudV2SyncService ?: return
        if (!prefs.autoSyncEnabled() || autoSyncBlockCount > 0 || service.isRunning) return
        service.start(CloudSyncService.SyncParameters(this, prefs, appConstants), false, iapHelper.getLicense(), prefs.lastUpdateCount == 0)
    }

    fun incrementAutoSyncBlock() {
        autoSyncBlockCount++
    }

    fun decrementAutoSyncBlock() {
        // Clamped at zero, so an extra decrement does not leave a debt for the next increment.
        autoSyncBlockCount--
        if (autoSyncBlockCount < 0) autoSyncBlockCount = 0
    }

    //endregion

    //region top bar, folders, sort

    /** The steps taken through the folder levels; none at the top level. */
    var navigationState: NavigationState = NavigationState.empty
    /**
     * Holds no data of its own: each call reads the database again.
     */
    val folderedCollectiblesCache = FolderedCollectiblesCache()
    lateinit var mainListTopBar: MainListTopBar
    lateinit var folderItemFragment: FolderItemFragment

    /**
     * A null new sort option, as on cancel, changes nothing.
     */
    private val sortOptionsActivityLauncher = registerForActivityResult(SortOptionsActivity.Contract()) { output ->
        val newSortOption = output.newSortOption ?: return@registerForActivityResult
        lifecycleScope.launch { applySortOption(newSortOption, output) }
    }

    /** The top bar's buttons, and the folder pane with the folder levels picked last. */
    private fun setUpTopBarAndFolders() {
        // Identifiers that no longer match a folder are dropped.
        folders = prefs.getSelectedFolders().mapNotNull { CLZApplication.instance.folderProvider.getFolderWithIdentifier(it) }
        mainListTopBar = findViewById(R.id.main_list_top_bar)!!
        mainListTopBar.setListener(object : MainListTopBar.MainListTopBarListener {
            override fun didPushFolderButton(topBar: MainListTopBar?) {
                folderActivityLauncher.launch(com.renvinia.android.fragment.FolderActivity.FolderActivityInput())
            }

            // The change-view button is hidden just below, so its push does nothing here.
            override fun didPushChangeViewButton(topBar: MainListTopBar?) {}

            override fun didPushSortingButton(topBar: MainListTopBar?) {
                // The sort screen is opened for the current collection's type id, 0 when the hash
                // matches no collection.
                val collectionTypeId = subCollections.firstOrNull { it.hash == prefs.currentCollectionHash }?.collectionTypeId ?: 0
                sortOptionsActivityLauncher.launch(SortOptionsActivity.SortOptionsActivityInput(collectionTypeId))
            }

            override fun didPushBackButton(topBar: MainListTopBar?) {
                folderBack()
            }
        })
        mainListTopBar.setTopBarChangeViewButtonVisible(false)
        // Reused after a recreation, as with the list and detail fragments.
        folderItemFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_FOLDER) as? FolderItemFragment ?: getNewFolderItemFragment()
        if (!folderItemFragment.isAdded) {
            supportFragmentManager.beginTransaction().add(R.id.main_folder_container, folderItemFragment, FRAGMENT_TAG_FOLDER).commitNow()
        }
        folderItemFragment.folderItemFragmentListener = folderItemFragmentListener
        folderItemFragment.setShowAllTitle("All")
        refreshTopBar()
    }

    private val folderItemFragmentListener = object : FolderItemFragment.FolderItemFragmentListener {
        override fun onFolderItemPicked(fragment: FolderItemFragment, folderItem: FolderItem) {
            lifecycleScope.launch { folderLevelPicked(fragment, folderItem) }
        }

        override fun onShowAllItemPicked(fragment: FolderItemFragment) {
            lifecycleScope.launch { folderLevelPicked(fragment, null) }
        }

        override fun onManagePickListButtonPushed(fragment: FolderItemFragment, folder: Folder?) {}
    }

    /**
     * A folder item (null: "all") picked: the next folder level, or past the last one the books the
     * steps narrow to. A tablet's pane stays on the last level, so a pick there replaces its step.
     */
    private suspend fun folderLevelPicked(fragment: FolderItemFragment, folderItem: FolderItem?) {
        val showAll = folderItem == null
        // With folders [A, B] on a tablet and steps [a1, b1] (2 steps, 2 folders), a new pick
        // drops b1 and appends the new item, so the pane stays on B. Otherwise the pick is
        // appended to the current steps.
        val base = if (layoutManager is TabletLayoutManager && navigationState.navigationSteps.size >= folders.size) navigationState.stateWithLastStepDropped() else navigationState
        val newNavigationState = if (folderItem == null) base.stateWithAppendedAllSelected() else base.stateWithAppendedChosenFolderItem(folderItem.getStub())
        val level = newNavigationState.navigationSteps.size
        navigationState = newNavigationState
        increaseLoadCount()
        when (val manager = layoutManager) {
            is PhoneLayoutManager -> when {
                // On a phone the new step count decides: with folders [A, B], one step shows B's
                // items; two steps are past the last folder and list the books.
                level >= folders.size -> onShowAllItemPickedLoadAll(folders, newNavigationState, manager)
                showAll -> onShowAllItemPickedFolderItems(folders, newNavigationState, fragment, level, manager)
                else -> onFolderItemPickedLoad(folders, newNavigationState, fragment, level, manager)
            }
            is TabletLayoutManager ->
                if (showAll) manager.onShowAllItemPicked(this, folders, newNavigationState, fragment, minOf(level, folders.size - 1))
                else manager.onFolderItemPicked(this, folders, newNavigationState, fragment, minOf(level, folders.size - 1))
        }
        refreshTopBar()
    }

    /** New folder levels picked: back to the top level of the first. */
    fun folderPicked(pickedFolders: List<Folder>) {
        // New folders make the old steps meaningless, so navigation starts over at the top and the
        // pane hides until the layout manager refreshes.
        folders = pickedFolders
        navigationState = NavigationState.empty
        showFolderPane(false)
        refreshTopBar()
        lifecycleScope.launch {
            when (val manager = layoutManager) {
                is PhoneLayoutManager -> onFolderPickedRefresh(manager)
                is TabletLayoutManager -> manager.onFolderPicked(this@MainLayoutActivity)
            }
        }
    }

    /** Back one folder step. */
    fun folderBack() {
        // Nothing happens at the top level.
        if (navigationState.navigationSteps.isEmpty()) return
        navigationState = navigationState.stateWithLastStepDropped()
        lifecycleScope.launch { loadFolderLevel() }
    }

    /** Shows the folder level that the navigation state has reached, or past the last one the books its steps narrow to. */
    suspend fun loadFolderLevel() {
        // level is the step count: 0 shows the first folder's items, each step one level deeper;
        // on a phone, at folders.size the book list takes the pane's place.
        val level = navigationState.navigationSteps.size
        increaseLoadCount()
        when (val manager = layoutManager) {
            is PhoneLayoutManager -> if (level >= folders.size) {
                onShowAllItemPickedLoadAll(folders, navigationState, manager)
            } else {
                showFolderPane(true)
                folderItemFragment.setFolderItemBottomMargin(this)
                onFolderItemPickedLoad(folders, navigationState, folderItemFragment, level, manager)
            }
            is TabletLayoutManager -> {
                showFolderPane(true)
                manager.onShowAllItemPicked(this, folders, navigationState, folderItemFragment, minOf(level, folders.size - 1))
            }
        }
        refreshTopBar()
    }

    fun showFolderPane(show: Boolean) {
        findViewById<View>(R.id.main_folder_container)!!.visibility = if (show) View.VISIBLE else View.GONE
        // On a phone the folder pane and the list replace each other; on a tablet the list stays
        // visible beside the pane.
        findViewById<View>(R.id.main_list_container)!!.visibility = if (show && layoutManager is PhoneLayoutManager) View.GONE else View.VISIBLE
    }

    /** The top bar's text: the folder levels and the steps taken through them. */
    fun refreshTopBar() {
        val steps = navigationState.navigationSteps
        mainListTopBar.setTopBarBackButtonVisible(steps.isNotEmpty())
        // No folders gives null text. Otherwise the folder set's title comes first, then each
        // step's item name, "All" for a show-all step, joined by " > ", e.g. "Genre > Fantasy >
        // All".
        mainListTopBar.setTopBarText(if (folders.isEmpty()) null else (listOf(FolderSet(folders).title) + steps.map { it.folderItemStub?.getDisplayName(false) ?: "All" }).joinToString(" > "))
    }

    /** The data sets of the folder levels, read from the database. */
    inner class FolderedCollectiblesCache {
        /**
         * The data set of the level that the steps reach (the last one's once every level has a
         * step): that folder's items among the books the earlier steps narrow to, with the ids of
         * the books that all the steps narrow to.
         */
        suspend fun getFolderItemDataSetFor(rootCollectibleIds: TIntList, folders: List<Folder>, navigationSteps: List<NavigationStep>, ignoreLookUpItemSortNames: Boolean): Folder.FolderDataSet {
            // Walks levels 0 to the reached level. Each level's data set is built over ids, the
            // books the earlier steps left; a chosen item narrows ids to its books (none if its
            // name is not found), an all step keeps them. With folders [A, B] and steps [a1]: A is
            // built over all ids and ids become a1's books; B is built over those, and with no
            // second step the loop ends.
            var ids = rootCollectibleIds
            // Callers need at least one folder: with none the range is empty and dataSet stays
            // null.
            val level = minOf(navigationSteps.size, folders.size - 1)
            var dataSet: Folder.FolderDataSet? = null
            for (i in 0..level) {
                val folder = folders[i]
                val steps = navigationSteps.take(i)
                // The continuation is passed straight in, so the call acts as a suspend call: it
                // returns the data set or the suspension marker, and in the latter case the
                // coroutine resumes with the data set.
                dataSet = suspendCoroutineUninterceptedOrReturn { continuation ->
                    folder.getFolderItemDataSetForCollectibleIds(database, !ignoreLookUpItemSortNames, ids, folders, steps, continuation)
                }
                val step = navigationSteps.getOrNull(i) ?: break
                if (!step.allSelected) ids = dataSet!!.getFolderItemWithName(step.folderItemStub!!.getIdentifyingName())?.collectibleIds ?: TIntArrayList()
            }
            // The last level's items with the ids left after every step, so the book list matches
            // all the steps taken.
            return Folder.FolderDataSet(dataSet!!.noneFolderItem, dataSet.folderItemSectionSet, ids)
        }
    }

    //endregion

    //region view and jump buttons, tablet panes

    /** The list's own top bar: its view button picks a view mode, its jump button jumps to the book picked last. */
    private fun setUpViewAndJumpButtons() {
        listFragment.setListTopBarListener(listTopBarListener)
        listFragment.setTopBarJumpToButtonVisible(true)
    }

    private val listTopBarListener = object : com.renvinia.android.main.ListTopBarListener {
        override fun onListTopBarChangeViewButtonPushed(view: View) {
            // The dialog lists the modes in enum order, so the picked index maps straight back to
            // a mode.
            val modes = CollectibleListFragment.ViewMode.values()
            SingleChoiceDialogFragment.newInstance(object : SingleChoiceDialogFragment.OnSingleChoiceListener {
                override fun onItemClick(dialogFragment: SingleChoiceDialogFragment, index: Int) = onListTopBarViewModeChanged(modes[index])
                override fun onSingleChoiceCanceled(dialogFragment: SingleChoiceDialogFragment) {}
            }, null, modes.map { it.displayName }.toTypedArray()).show(supportFragmentManager, "FRAGMENT_TAG_VIEW_MODE")
        }

        override fun onListTopBarViewModeChanged(mode: CollectibleListFragment.ViewMode) {
            prefs.setSavedViewMode(mode)
            listFragment.setViewMode(mode, true)
        }

        override fun onListTopBarJumpToButtonPushed() {
            // -1 when the list is null or lacks the picked collectible; then nothing scrolls.
            val index = listFragment.getCollectibles()?.indexOfFirst { it.id == prefs.selectedCollectibleIDForDetail } ?: -1
            if (index < 0) return
            listFragment.scrollToIndex(index)
            listFragment.brieflyHighlightIndex(index)
        }

        // This bar hides its back, folder and sort buttons; the screen's top bar has them.
        override fun onListTopBarBackButtonPushed() {}
        override fun onListTopBarFolderButtonPushed() {}
        override fun onListTopBarSortButtonPushed() {}
    }

    /**
     * The listener is removed while the service is still bound, then the licence listener; super
     * runs last.
     */
    override fun onDestroy() {
        cloudV2SyncService?.removeSyncServiceListener(syncServiceListener)
        unbindService(syncServiceConnection)
        iapHelper.removeLicenseUpdateListener(licenseUpdateListener)
        super.onDestroy()
    }

    /** Each licence check's answer (billing set-up, wake-up, the purchase screen) updates the bottom bars. */
    private val licenseUpdateListener = object : IapHelper.LicenseUpdateListener {
        override fun licenseDidUpdate(license: License) {
            lifecycleScope.launch { this@MainLayoutActivity.licenseDidUpdate(license) }
        }

        override fun productsDidUpdate() {}
    }

    /** The sync service that auto-sync runs on; a sync that ends shows its changes in the list. */
    private val syncServiceConnection = object : ServiceConnection {
        // The cast expects the service's own ServiceBinder; any other binder throws
        // ClassCastException.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            cloudV2SyncService = (binder as CloudSyncService.ServiceBinder).getService().also { it.addSyncServiceListener(syncServiceListener) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            cloudV2SyncService = null
        }
    }

    private val syncServiceListener = object : CloudSyncService.SimpleSyncServiceListener() {
        override fun syncServiceWillSync(service: CloudSyncService) {}
        override fun syncServiceDidStopWithError(service: CloudSyncService, response: CLZResponse) {}
        override fun syncServiceDidCancel(service: CloudSyncService) {}
        override fun syncServiceDidUpdateProgress(service: CloudSyncService, message: String, current: Int, total: Int) {}

        // A finished sync can change any row, so the cache is dropped and the list reloaded before
        // the subclass's own follow-up.
        override fun syncServiceDidSync(service: CloudSyncService) {
            invalidateDataSets()
            refreshAllFragments()
            lifecycleScope.launch { syncServiceDidSync() }
        }
    }

    /**
     * The cover queue reports here again and goes on downloading (a screen shown over this one,
     * such as the sync screen, takes the queue's listener and pauses it). Back on a tablet: its top
     * bar's buttons and, with folder levels picked, its folder pane are refreshed.
     */
    override fun onResume() {
        super.onResume()
        CLZApplication.instance.lazyCoverLoader.listener = MainLayoutLazyCoverListener(this)
        // Resumes only when no block is held; a block taken earlier keeps the queue paused.
        if (lazyLoadingBlockCount == 0) CLZApplication.instance.lazyCoverLoader.resume()
        // Registered on each resume and unregistered in onPause, so shakes count only while the
        // screen is in front.
        if (prefs.isShakeToShuffleEnabled) {
            val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
        }
        val manager = layoutManager as? TabletLayoutManager ?: return
        // Posted to run on the main thread after onResume returns; with folder levels a second
        // refresh is posted.
        window.decorView.post(TabletLayoutManagerRefresh(manager, 0))
        if (folders.isNotEmpty()) window.decorView.post(TabletLayoutManagerRefresh(manager, 1))
    }

    //endregion

    //region nested types

    /** The drawer; closeDrawers(false) closes every drawer, as DrawerLayout's own does. */
    class MainDrawerLayout(val drawerLayout: DrawerLayout) {
        fun closeDrawers(peekingOnly: Boolean) {
            // closeDrawers(true) does nothing.
            if (!peekingOnly) drawerLayout.closeDrawers()
        }
    }

    class BottomBarProgress(private val progressBar: ProgressBar, private val messageView: TextView) {
        fun setProgress(progress: Int, max: Int) {
            // max is set first, and only when it changes, because a progress above the old max
            // would be capped: going from 5 of 10 to 12 of 20 needs max 20 before progress 12.
            if (progressBar.max != max) progressBar.max = max
            progressBar.progress = progress
        }

        fun setProgressMessage(message: String) {
            messageView.text = message
        }
    }

    /** The partial results shown now, by id, so a downloaded cover can update its row. */
    class PartialResultsCache {
        /**
         * Keyed by id; a duplicate id keeps the last partial result given.
         */
        private val byId = HashMap<Int, PartialResult>()

        fun setPartialResults(partialResults: List<PartialResult>) {
            byId.clear()
            partialResults.forEach { byId[it.id] = it }
        }

        fun getPartialResultFor(id: Int): PartialResult? = byId[id]

        fun clear() = byId.clear()
    }

    inner class CollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val collectionIconImageView: ImageView = view.findViewById(R.id.collectionIconImageView)!!
        val collectionNameTextView: TextView = view.findViewById(R.id.collectionNameTextView)!!
    }

    abstract class QuickSearchResultViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        abstract fun bindWithResult(result: QuickSearchResult, quickSearchString: String?)
    }

    open class QuickSearchShowAllViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun getNewShowAllViewHolder(parent: ViewGroup): QuickSearchShowAllViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.main_quicksearch_show_all, parent, false)
        return QuickSearchShowAllViewHolder(view)
    }

    /** Up to five quick search hits, then a "show all" row. */
    abstract inner class QuickSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var results: List<QuickSearchResult> = emptyList()
        var quickSearchString: String? = null
        var onShowAllClicked: (() -> Unit)? = null
        var onResultClicked: ((QuickSearchResult) -> Unit)? = null

        abstract fun getResultViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
        abstract fun getShowAllViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

        /**
         * No results give no rows at all, not even "show all"; three results give four rows, the
         * last being "show all".
         */
        override fun getItemCount(): Int = if (results.isEmpty()) 0 else results.size + 1

        override fun getItemViewType(position: Int): Int = if (position < results.size) VIEW_TYPE_RESULT else VIEW_TYPE_SHOW_ALL

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == VIEW_TYPE_RESULT) getResultViewHolder(parent) else getShowAllViewHolder(parent)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The row kind is chosen by the holder's class: a result holder gets the hit at its
            // position, any other holder acts as the "show all" row.
            if (holder is QuickSearchResultViewHolder) {
                val result = results[position]
                holder.bindWithResult(result, quickSearchString)
                holder.itemView.setOnClickListener { onResultClicked?.invoke(result) }
            } else {
                holder.itemView.setOnClickListener { onShowAllClicked?.invoke() }
            }
        }
    }

    /** Places list and detail: on a phone the detail covers the list; on a tablet they sit side by side. */
    abstract inner class LayoutManager {
        abstract val layout: Layout
        abstract val detailContainerId: Int

        abstract fun showDetail(show: Boolean)
        abstract fun isDetailShownOverList(): Boolean

        suspend fun loadAllCollectiblesInList(ids: TIntList) {
            loadCollectiblesInList(ids)
        }

        suspend fun refreshRoot() {
            this@MainLayoutActivity.refreshRoot()
        }

        /** Returns whether the collectible is in the current list. */
        suspend fun findCollectibleAndSetCurrentFolderItem(collectibleId: Int): Boolean {
            // Checks the root ids for the current filter, so a collectible hidden only by a folder
            // step still counts as in the list.
            return getRootCollectibleIdSet(getCurrentDatabaseFilter()).collectibleIds.contains(collectibleId)
        }

        /** Shows the detail when the focused collectible is the one picked for it, else the list. There are no folder levels to open or animate. */
        suspend fun doDingen(folder: Folder?, animationDirection: AnimationDirection) {
            // A focus of 0 means none. Both prefs at 42 show the detail; 42 and 17 show the list
            // on a phone.
            showDetail(prefs.focusedCollectibleUniqueID != 0 && prefs.focusedCollectibleUniqueID == prefs.selectedCollectibleIDForDetail)
        }

        fun updateBackdrop(url: Any?) {
            updateListBackdrop(url as? String)
        }

        suspend fun updateBottomBars(license: License) {
            // The expired bar shows only for an expired licence that is not grandfathered.
            findViewById<View>(R.id.main_expired_bar)?.visibility = if (license.isExpired && !license.isGrandfathered) View.VISIBLE else View.GONE
            updateExpiredAndAccountSuggestionBars(license)
        }

        suspend fun updateScrollableBottomBar() {
            bottomBarCoverQueue.visibility = if (CLZApplication.instance.lazyCoverLoader.getQueueSize() > 0) View.VISIBLE else View.GONE
            // The selection bar takes the tab bar's place while selecting.
            findViewById<View>(R.id.main_collections_tab_bar)!!.visibility = if (listFragment.mInSelectionMode) View.GONE else View.VISIBLE
        }

        suspend fun updateFloatingActionButtons() {}

        suspend fun updateActionButtons() {}

        /**
         * If the collectible in the detail moved away, the detail closes on a phone, since it no
         * longer belongs to the list.
         */
        fun didMoveCollectiblesToOtherCollection(collectibleIds: TIntList) {
            if (collectibleIds.contains(prefs.selectedCollectibleIDForDetail)) {
                showDetail(false)
            }
        }

        //region top bar, folders, sort

        /** Lists the books that the folder steps narrow to, in place of the folder pane on a phone. */
        suspend fun loadAllCollectiblesInList(ids: TIntList, navigationState: NavigationState) {
            // Stores the steps first, so the top bar refreshed afterwards shows the path to these
            // books.
            this@MainLayoutActivity.navigationState = navigationState
            if (this is PhoneLayoutManager) showFolderPane(false)
            loadCollectiblesInList(ids)
            refreshTopBar()
        }

        /** The folder levels and the steps taken through them, for a folder pane's top bar. */
        fun generateBreadCrumbLabelsForFragment(fragment: Fragment, folders: List<Folder>, numberOfFolderItems: Int): BreadCrumbData =
            BreadCrumbData(navigationState.navigationSteps, folders, folders.map { prefs.getDisplayShowSortNames() && it.folderItemsHaveSortNames() })

        fun generateBreadCrumbLabelForFolderList(fragment: Fragment, folders: List<Folder>, numberOfFolderItems: Int): BreadCrumbData =
            generateBreadCrumbLabelsForFragment(fragment, folders, numberOfFolderItems)

        /** Scrolls the list to the collectible and shows its details. */
        fun scrollAndSelect(fragment: CollectibleListFragment, index: Int, collectibles: List<PartialResult>) {
            fragment.scrollToIndex(index)
            showDetailsFor(collectibles, index)
        }

        fun refreshButtons() {
            refreshTopBar()
        }

        /**
         * Launches and returns before the level has loaded.
         */
        fun refreshFolder() {
            lifecycleScope.launch { loadFolderLevel() }
        }

        //endregion
    }

    inner class PhoneLayoutManager : LayoutManager() {
        override val layout = Layout.ONE_PANEL
        override val detailContainerId = R.id.main_detail_container

        /**
         * The detail covers the list by showing its container and uncovers it by hiding it.
         */
        override fun showDetail(show: Boolean) {
            findViewById<View>(R.id.main_detail_container)!!.visibility = if (show) View.VISIBLE else View.GONE
        }

        override fun isDetailShownOverList(): Boolean =
            findViewById<View>(R.id.main_detail_container)!!.visibility == View.VISIBLE
    }

    inner class TabletLayoutManager : LayoutManager() {
        override val layout = Layout.Ipad
        override val detailContainerId = R.id.main_detail_container_tablet

        override fun showDetail(show: Boolean) {
            // On a tablet the detail lives in main_detail_container_tablet, which stays visible;
            // the phone container is kept hidden whatever show is.
            findViewById<View>(R.id.main_detail_container)!!.visibility = View.GONE
        }

        override fun isDetailShownOverList(): Boolean = false
    }

    /** Carries out the option picked in the selection menu on the selected collectibles. */
    inner class SelectionMenuListenerImpl(val selectedCollectibles: TIntList) : SelectionMenuDialogFragment.Listener {
        override fun editOptionClicked(fragment: SelectionMenuDialogFragment) {
            // More than one id opens the multiple-edit screen with the ids as an int array;
            // otherwise the single edit screen opens through editLauncher, so its result reloads
            // the list.
            if (selectedCollectibles.size() > 1) {
                val intent = Intent(this@MainLayoutActivity, appConstants.editMultipleActivityClass)
                intent.putExtra(com.renvinia.android.edit.EditMultipleActivity.EXTRA_EDIT_MULTIPLE_IDS, selectedCollectibles.toArray())
                startActivity(intent)
            } else {
                editLauncher.launch(editInput(selectedCollectibles.toArray(), 0))
            }
        }

        override fun duplicateOptionClicked(fragment: SelectionMenuDialogFragment) {
            // A copy, so the duplication works on the ids picked now.
            collectiblesToDuplicate = TIntArrayList(selectedCollectibles)
            lifecycleScope.launch { duplicateCollectibles(iapHelper.getLicense(), selectedCollectibles.size()) }
        }

        override fun removeOptionClicked(fragment: SelectionMenuDialogFragment) {
            lifecycleScope.launch {
                // For each id, addToDeleted runs before deleteCollectible; selection mode ends and
                // the list reloads only after every id is done.
                for (id in selectedCollectibles.toArray()) {
                    database.helper.addToDeleted(id)
                    database.helper.deleteCollectible(id)
                }
                endSelectionMode()
                invalidateDataSets()
                refreshRoot()
                onPostRemoveAutoSync()
            }
        }

        override fun moveToCollectionOptionClicked(fragment: SelectionMenuDialogFragment) {
            lifecycleScope.launch { moveSelectedCollectiblesToAnotherCollection(selectedCollectibles, iapHelper.getLicense()) }
        }

        override fun updateFromCoreOptionClicked(fragment: SelectionMenuDialogFragment) {
            val updateFragment = getNewUpdateFromCoreFragment()
            // commit runs the transaction later, on the main thread; start is called on the
            // fragment straight away.
            supportFragmentManager.beginTransaction().add(updateFragment, "FRAGMENT_TAG_UPDATE_FROM_CORE").commit()
            updateFragment.start(selectedCollectibles, object : UpdateFromCoreFragment.UpdateAutoWorkFragmentListener {
                override fun onUpdateAutoWorkFragmentStart(numberOfCollectibles: Int) {}
                override fun onUpdateAutoWorkFragmentProgress(progress: Int, message: String) {}
                override fun onUpdateAutoWorkFragmentDone(updateResult: UpdateFromCoreFragment.UpdateResult) {
                    invalidateDataSets()
                    refreshAllFragments()
                    // The report: the server's error, or the counts and the app's own lines.
                    val report = if (updateResult.isError) listOf(updateResult.responseMessage) else listOf(
                        "${updateResult.updatedCollectibles} updated", "${updateResult.unchangedCollectibles} unchanged",
                        "${updateResult.unlinkedCollectibles} not linked to Core") + getUpdateStringsForUpdateResult(updateResult)
                    com.renvinia.android.fragment.ThreeButtonDialogFragment.newInstance("Update from Core", report.joinToString("\n")).showSafely(supportFragmentManager)
                }
            }, this@MainLayoutActivity)
        }

        override fun submitToCoreOptionClicked(fragment: SelectionMenuDialogFragment) {
            val submitFragment = getNewSubmitToCoreWorkFragment(object : SubmitToCoreWorkFragment.Listener {
                override fun willSubmitToCore(fragment: SubmitToCoreWorkFragment, collectible: Collectible) {}
                override fun didSubmitToCore(fragment: SubmitToCoreWorkFragment, urlString: String) {
                    startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(urlString)))
                }
                override fun didEncounterErrorWhileSubmitting(fragment: SubmitToCoreWorkFragment, response: com.renvinia.android.util.CLZResponse) {}
            })
            // commitNow adds the fragment before the submit starts.
            supportFragmentManager.beginTransaction().add(submitFragment, "FRAGMENT_TAG_SUBMIT_TO_CORE").commitNow()
            // Only the first selected id is submitted.
            submitFragment.submitCollectibleToCore(selectedCollectibles.get(0))
        }

        override fun ebayOptionClicked(fragment: SelectionMenuDialogFragment) {
            lifecycleScope.launch { openEbayListing(this@SelectionMenuListenerImpl) }
        }
    }

    //endregion

    override fun onPause() {
        // Pairs with the registration in onResume.
        super.onPause()
        (getSystemService(SENSOR_SERVICE) as SensorManager).unregisterListener(shakeListener)
    }

    companion object {
        /** About 2.5 g. */
        private const val SHAKE_ACCELERATION = 24.5f
        /**
         * The pause after a shake, 1.5 s, during which further shakes are ignored.
         */
        private const val SHAKE_TIME_OUT_MS = 1500L
        private const val FRAGMENT_TAG_LIST = "FRAGMENT_TAG_LIST"
        private const val FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL"
        private const val FRAGMENT_TAG_FOLDER = "FRAGMENT_TAG_FOLDER"
        // The keys EditActivity and AddAutoActivity read.
        private const val INTENT_EXTRA_INT_ADDINDEX = "INTENT_EXTRA_INT_ADDINDEX"
        /**
         * Item view types of QuickSearchAdapter: every position before the last is a result, the
         * last one "show all".
         */
        private const val VIEW_TYPE_RESULT = 0
        private const val VIEW_TYPE_SHOW_ALL = 1
    }
}
