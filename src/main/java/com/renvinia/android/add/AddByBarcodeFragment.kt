/*
 * Runs the add-by-barcode screen: a camera scan tab and a manual input tab both send barcodes into
 * doSearch, which pauses decoding, adds the search to a queue when queueing applies, and runs the
 * lookup in lifecycleScope. The queue is one mutable list shared with the child search-list
 * fragment; it is loaded from a file in onCreate and written back after each clear, removal or
 * add. The scanner, manual input and search-list child fragments are found by tag or created with
 * commitNow, so a recreated fragment reuses the restored children. updateTabMode moves their views
 * between a DraggableSplitView (scan tab) and a vertical LinearLayout (manual tab), and the split
 * position shows whether single or queue mode is active. Subclasses supply barcode checks, search
 * creation, tab texts and result screens through the abstract members.
 */
package com.renvinia.android.add

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.showSafely
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.edit.EditPrefillValues
import com.renvinia.android.edit.removeFromParent
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.PopUpDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.util.BarcodeScanMode
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.ObjectPersister
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.getLastAddByBarcodeTab
import com.renvinia.android.util.getShouldShowAddAutoOnboardingScanBarcode
import com.renvinia.android.util.getShouldShowAddAutoOnboardingTypeBarcode
import com.renvinia.android.util.setLastAddByBarcodeTab
import com.renvinia.android.util.setShouldShowAddAutoOnboardingScanBarcode
import com.renvinia.android.util.setShouldShowAddAutoOnboardingTypeBarcode
import com.renvinia.android.view.DraggableSplitView
import com.renvinia.android.view.DraggableSplitViewListener
import com.renvinia.android.view.DraggableSplitViewOrientation
import com.google.android.material.tabs.TabLayout
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

/**
 * Listens to its own children: the scanner reports barcodes, the search list reports selections
 * and queue edits, and the child back stack turns the camera on and off.
 */
abstract class AddByBarcodeFragment<CS : CoreSearch> :
    AddTabFragment(),
    BarcodeScanFragment.BarcodeCaptureListener,
    CoreSearchFragment.CoreSearchFragmentListener,
    FragmentManager.OnBackStackChangedListener,
    CoreFragment.CoreFragmentListener
{
    // These are read from the application instance once, when the fragment object is constructed,
    // so that instance must exist before any subclass is created.
    private val prefs: Prefs = CLZApplication.instance.prefs
    private val filePathHelper: FilePathHelper = CLZApplication.instance.filePathHelper
    val appConstants: AppConstants = CLZApplication.instance.appConstants
    val iapHelper: IapHelper = CLZApplication.instance.iapHelper

    // Each id is the position of the matching tab in isbnModeTablayout: SCAN is added first
    // (position 0) and MANUAL second (position 1). onTabSelected indexes ORDERED by the selected
    // position, so the entry order must match the order in which the tabs are added.
    enum class SubTab(val id: Int) {
        SCAN(0),
        MANUAL(1)
        ;
        companion object {
            val DEFAULT = SCAN
            val ORDERED = entries

            /**
             * An id with no matching entry falls back to DEFAULT; for example, 5 gives SCAN.
             */
            fun getTabModeForId(targetId: Int): SubTab
            {
                return entries.firstOrNull {
                    it.id == targetId
                } ?: DEFAULT
            }
        }
    }

    // Created in onCreate from getSearchQueuePersistFileString(), so a subclass's file path is in
    // place before loadQueue reads through it.
    private lateinit var searchQueuePersister: ObjectPersister<List<CS>>
    lateinit var soundPool: SoundPool

    // The sound ids stay 0 until onCreate loads them into soundPool; of these, only beepSoundID is
    // played in this class.
    var beepSoundID = 0
    var noResultsBeepId = 0
    var singleResultBeepId = 0
    var multipleResultsBeepId = 0

    lateinit var draggableSplitView: DraggableSplitView
    private lateinit var rootFrameLayout: FrameLayout
    private lateinit var isbnModeTablayout: TabLayout
    private lateinit var isbnModeBarcodeTab: TabLayout.Tab
    private lateinit var isbnModeManualInputTab: TabLayout.Tab
    // Null means no tab layout has been applied to the current view yet; onDestroyView resets it
    // so that the next onResume reapplies the saved tab to the new view.
    var currentBarcodeTab: SubTab? = null
    private lateinit var instructionsTextView: TextView
    // Written both on the main thread and on the Timer thread started in onBarcodeRead, so it is
    // marked @Volatile.
    @Volatile
    private var scanTimeOut = false
    // Guards the one-time mode setup in the root view's layout listener; it is reset in
    // onDestroyView so that a new view gets the same setup.
    private var didLayoutRootView = false
    lateinit var manualEntryLinearLayout: LinearLayout
    lateinit var keyboardContainerFrameLayout: FrameLayout
    private lateinit var fragmentHostFrameLayout: FrameLayout
    // Set by willBecomeActive and willBecomeInactive. onResume and updateTabMode start the camera
    // only while this is true.
    private var isActive = false
    // While true, onResume does not reactivate the scanner.
    private var blockScanning: Boolean = false
    // Kept so that onDestroyView can remove the attach listener. The child fragment manager
    // outlives the view, so without removal each new view would add one more listener.
    private var viewFragListener: FragmentOnAttachListener? = null
    // Set in didSelectNoResults just before the submit-barcode screen is shown.
    var currentMissingBarcodeSearch: CS? = null
    // True when the smallest screen width is at least 720dp. Together with landscape orientation
    // it makes the split lay out side by side.
    private var inTabletMode: Boolean = false
    private lateinit var inputMethodManager: InputMethodManager
    private lateinit var vibrator: Vibrator

    // Exposes the base class's mAddTabListener read-only.
    val addTabListener: AddAutoActivity.AddTabListener? get() {
        return mAddTabListener
    }

    override fun setAddTabListener(listener: AddAutoActivity.AddTabListener?) {
        super.setAddTabListener(listener)
    }

    override fun setBlockScanning(blockScanning: Boolean) {
        this.blockScanning = blockScanning
    }

    abstract fun getNewCoreSearchFragment(): AddAutoBarcodeQueueInterface
    lateinit var barcodeScanFragment: BarcodeScanFragment
    lateinit var manualEntryFragment: BarcodeManualInputFragment

    lateinit var coreSearchFragment: AddAutoBarcodeQueueInterface

    // The queue. The same list object is handed to coreSearchFragment through setCoreItemsLol, so
    // edits here must be followed by another setCoreItemsLol call to refresh the list. loadQueue
    // replaces this object, and that happens in onCreate, before onViewCreated passes it on.
    var coreSearchList: MutableList<CS> = mutableListOf()

    abstract fun getBarcodeScanClass(): Class<out BarcodeScanFragment>
    abstract fun isValidBarcodeForSearch(barcode: String): Boolean
    abstract fun doesBarcodeSearchExist(searches: List<CS>, barcode: String): Boolean
    abstract fun getSearchForBarcode(searches: List<CS>, barcode: String): CoreSearch?
    abstract fun createSearch(barcode: String): CS
    abstract fun getNewSearchResultsFragment(): SingleBarcodeResultsFragment
    abstract fun getNewManualInputFragment(): BarcodeManualInputFragment
    abstract fun getInstructionTextForTab(tab: SubTab): String
    abstract fun onboardingTextForTab(tab: SubTab): CharSequence

    abstract fun getTabTitleForTab(tab: SubTab): String
    abstract fun getAddSearchResultsServiceOptions(): AddSearchResultsServiceOptions
    abstract fun handleErrorResponse(search: CoreSearch, response: CLZResponse): Boolean
    abstract fun showErrorMessageForInvalidBarcode(barcode: String)
    abstract fun showSubmitBarcodeScreen(search: CS)
    abstract override fun shouldAddSearchResultsFromCoreFragment(coreFragment: CoreFragment<*>,
                                                       results: List<CoreSearchResult>,
                                                               status: CollectionStatus)
    abstract fun showDetailSheetForSearchResult(result: CoreSearchResult)
    abstract fun getShouldShowKeyboardOnManualInputSwitch(): Boolean
    abstract fun getBarcodeScanMode(): BarcodeScanMode
    abstract fun setBarcodeScanMode(mode: BarcodeScanMode)
    abstract override fun getAddTabTitle(): String

    // Counts the whole queue, including searches that are still running.
    val numberOfSearchesInQueue: Int get() { return coreSearchList.size }
    // Decides whether tapping a no-results search opens the submit screen; subclasses may narrow
    // this.
    open fun canSubmit(search: CoreSearch): Boolean { return search.canSubmit() }

    override fun getNumberOfUnsavedBarcodeResults(): Int = numberOfSearchesInQueue

    override fun getFragment(): Fragment {
        return this
    }

    // Reads coreSearchFragment, so this is only valid after onViewCreated has assigned it.
    override fun isInActionMode(): Boolean {
        return coreSearchFragment.isInActionMode()
    }

    // This tab never reports a loading state to its host.
    override fun isLoading(): Boolean {
        return false
    }

    //-------------------------------------------------------------------------
    // Lifecycle Callbacks
    //-------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_by_barcode, container, false)
    }

    // Registering the permission launcher, loading the queue and creating the manual input
    // fragment all happen here, before onViewCreated and onResume use them.
    // registerForActivityResult must be called before the fragment reaches STARTED.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A 600dp-wide tablet gives false here, a 800dp one true.
        inTabletMode = resources.configuration.smallestScreenWidthDp >= 720

        // On a grant the scanner is activated directly; on a refusal a dialog points the user to
        // the system settings.
        cameraPermissionRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission())
        { isGranted ->
            if (isGranted) {
                barcodeScanFragment.willBecomeActive()
            } else {
                val fragment = ThreeButtonDialogFragment.newInstance("No Camera Permissions", "Please enable camera permission in the Android settings app")
                fragment.showSafely(childFragmentManager)
            }
        }

        searchQueuePersister = ObjectPersister(getSearchQueuePersistFileString())
        // loadQueue must follow the persister's creation because it reads through it.
        loadQueue()
        // Up to 10 simultaneous streams on the music stream; the pool is released in onDestroy.
        soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 0)
        beepSoundID = soundPool.load(activity, R.raw.beep, 1)
        noResultsBeepId = soundPool.load(activity, R.raw.beep_noresults, 1)
        singleResultBeepId = soundPool.load(activity, R.raw.beep_singleresult, 1)
        multipleResultsBeepId = soundPool.load(activity, R.raw.beep_multiresults, 1)
        // Pushing any child back stack entry stops the camera and popping back to empty restarts
        // it (see onBackStackChanged). The listener is removed in onDestroy.
        childFragmentManager.addOnBackStackChangedListener(this)

        // A restored fragment with this tag is reused; otherwise a new one is added without a
        // container, so the FragmentManager never places its view. updateTabMode inserts that view
        // by hand. commitNow makes the fragment findable by tag immediately.
        manualEntryFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_MANUAL_INPUT) as? BarcodeManualInputFragment
            ?: getNewManualInputFragment().also { fragment: BarcodeManualInputFragment ->
                childFragmentManager.commitNow {
                    add(fragment, FRAGMENT_TAG_MANUAL_INPUT)
                }
            }
        // The listener is assigned on every creation, whether the fragment was found or newly
        // made.
        manualEntryFragment.listener = barcodeManualInputFragmentListener
    }

    override fun onDestroy() {
        super.onDestroy()
        childFragmentManager.removeOnBackStackChangedListener(this)
        soundPool.release()
        // Other queue changes are saved where they happen; here the queue is written only when the
        // whole activity is finishing.
        if (activity?.isFinishing == true)
            saveQueue()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same find-or-create pattern as in onCreate. The class comes from
        // getBarcodeScanClass() and is built reflectively, so it needs a no-argument constructor.
        // showToggleQueueButton is set only on a newly made instance.
        barcodeScanFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SCANNER) as? BarcodeScanFragment
            ?: getBarcodeScanClass().newInstance().also { fragment: BarcodeScanFragment ->
                fragment.showToggleQueueButton = true
                childFragmentManager.commitNow {
                    add(fragment as Fragment, FRAGMENT_TAG_SCANNER)
                }
            }
        barcodeScanFragment.setBarcodeCaptureListener(this)
        barcodeScanFragment.setManualFocusEnabled(prefs.manualFocusEnabled)

        // The queue is read from file in onCreate, once per fragment instance.
        coreSearchFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCHES) as? AddAutoBarcodeQueueInterface
                ?:getNewCoreSearchFragment().also { fragment: AddAutoBarcodeQueueInterface ->

                    childFragmentManager.commitNow {
                        add(fragment.fragment, FRAGMENT_TAG_SEARCHES)
                    }
                }

        // Listeners and the queue list are wired on every view creation, because the child may be
        // a restored instance.
        coreSearchFragment.setListener(this)
        coreSearchFragment.setCoreItemsLol(coreSearchList)
        coreSearchFragment.coreFragmentListener = this

        // The split view is built in code for each new view and only attached to
        // fragmentHostFrameLayout by updateTabMode.
        draggableSplitView = DraggableSplitView(view.context)
        draggableSplitView.setListener(splitListener)
        draggableSplitView.horizontalDragView = LayoutInflater.from(view.context).inflate(R.layout.view_drag_horizontal, draggableSplitView, false)
        draggableSplitView.verticalDragView = LayoutInflater.from(view.context).inflate(R.layout.view_drag_vertical, draggableSplitView, false)
        rootFrameLayout = view.findViewById(R.id.rootFrameLayout)!!
        isbnModeTablayout = view.findViewById(R.id.isbnModeTablayout)!!
        // Tabs are added in SubTab id order, so a tab's position equals its SubTab id.
        isbnModeBarcodeTab = isbnModeTablayout.newTab().let {
            it.text = getTabTitleForTab(SubTab.SCAN)
            isbnModeTablayout.addTab(it)
            it
        }
        isbnModeManualInputTab = isbnModeTablayout.newTab().let {
            it.text = getTabTitleForTab(SubTab.MANUAL)
            isbnModeTablayout.addTab(it)
            it
        }
        instructionsTextView = view.findViewById(R.id.instructionsTextView)!!

        // In the manual tab this column holds the manual input view, the search list and the
        // keyboard container, in that order.
        manualEntryLinearLayout = LinearLayout(view.context)
        fragmentHostFrameLayout = view.findViewById(R.id.fragmentHostFrameLayout)!!
        manualEntryLinearLayout.orientation = LinearLayout.VERTICAL

        // On a landscape tablet the split runs side by side and its position is measured along the
        // width; otherwise it is measured along the height.
        if (inTabletMode && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            draggableSplitView.orientation = DraggableSplitViewOrientation.VERTICAL
        }
        else {
            draggableSplitView.orientation = DraggableSplitViewOrientation.HORIZONTAL
        }

        keyboardContainerFrameLayout = FrameLayout(view.context)

        // One pass for each of the two tabs.
        for (index in 0..1) {
            setTabWidthAsWrapContent(isbnModeTablayout,index)
        }

        isbnModeTablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The selected position is mapped to a SubTab, saved as the last used tab, and
                // applied to the layout.
                val newTab = SubTab.ORDERED[isbnModeTablayout.selectedTabPosition]
                prefs.setLastAddByBarcodeTab(newTab)
                updateTabMode(newTab)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {   }
            override fun onTabReselected(tab: TabLayout.Tab) {    }
        })

        Log.d("hee", "$didLayoutRootView")
        // setBarcodeScanMode reads the split view's width and height, which are 0 before the first
        // layout. The saved mode is therefore applied without animation on the first layout only,
        // and later layout passes do nothing because of the flag.
        view.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (!didLayoutRootView) {
                didLayoutRootView = true
                // In here do init for the correct mode (Queue vs Super Speed)

                setBarcodeScanMode(getBarcodeScanMode(), false)
            }
        }

        //handle opening bottom sheet for scannable barcodes
        val fragListener: FragmentOnAttachListener = FragmentOnAttachListener { fragmentManager, fragment ->
            if (fragment is SearchResultBottomSheetFragment) {
                updateScanEnabled()
            }
        }
        childFragmentManager.addFragmentOnAttachListener(fragListener)
        viewFragListener = fragListener
        //handle closing bottom sheet for scannable barcodes
        childFragmentManager.setFragmentResultListener("SearchResultBottomSheetFragmentDismiss", viewLifecycleOwner) { _, _ ->
            updateScanEnabled()
        }
    }
    // A tab takes the width of its title instead of an equal share of the bar.
    private fun setTabWidthAsWrapContent(tabLayout: TabLayout, tabPosition: Int) {
        // The code takes the TabLayout's first child as the container of the tab views, indexed by
        // tab position.
        val tabView = (tabLayout.getChildAt(0) as ViewGroup).getChildAt(tabPosition)
        val layoutParams = tabView.layoutParams as LinearLayout.LayoutParams
        // The weight is cleared so that a weighted share does not override the wrap-content width.
        layoutParams.weight = 0f
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        tabView.layoutParams = layoutParams
    }

    // Decoders are detached while a fragment tagged "SearchResultBottomSheetFragment" is present
    // and attached again otherwise.
    private fun updateScanEnabled() {
        val bottomSheetFragment = childFragmentManager.findFragmentByTag("SearchResultBottomSheetFragment")
        if(bottomSheetFragment != null) {
            barcodeScanFragment.detachDecoders()
        } else {
            barcodeScanFragment.attachDecoders()
        }
    }

    override fun onResume() {
        super.onResume()

        // The scanner resumes only if this tab is active, scanning is not blocked, and
        // onViewCreated has already created it.
        if (isActive && !blockScanning && this::barcodeScanFragment.isInitialized) {
            barcodeScanFragment.willBecomeActive()
        }

        mAddTabListener?.didChangeSelection(this)

        // On the first resume after a new view, the last used tab is restored from prefs.
        if (currentBarcodeTab == null) {
            val tab = prefs.getLastAddByBarcodeTab()
            when (tab) {
                SubTab.SCAN -> {
                    isbnModeTablayout.selectTab(isbnModeBarcodeTab, true)
                }
                SubTab.MANUAL -> {
                    isbnModeTablayout.selectTab(isbnModeManualInputTab, true)
                }
            }
            // This explicit call covers the case where the tab was already selected: then only
            // onTabReselected fires, and it does nothing. If onTabSelected did run, this second
            // call skips the view swap because currentBarcodeTab already equals tab.
            updateTabMode(tab)
        }
    }

    override fun onBackStackChanged() {
        // Any entry on the child back stack, such as the multiple-results list, hides the camera,
        // so scanning stops until the stack is empty again.
        if (childFragmentManager.backStackEntryCount > 0) {
            barcodeScanFragment.stopScanning()
        }
        else {
            barcodeScanFragment.startScanning()
        }
        mAddTabListener?.didChangeSelection(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewFragListener?.let { childFragmentManager.removeFragmentOnAttachListener(it) }
        viewFragListener = null
        didLayoutRootView = false
        currentBarcodeTab = null
    }

    // Returns true when it consumed the back action. It tries the nested back stack of the
    // FRAGMENT_TAG_SINGLE_BARCODE fragment first, then this fragment's own stack.
    override fun popBackStack(): Boolean {
        if (!isAdded) {
            return false
        }

        val childFragmentManager = childFragmentManager

        if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SINGLE_BARCODE) != null) {
            val childFragmentManager2 = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SINGLE_BARCODE)
            val backStackEntryCount = childFragmentManager2?.childFragmentManager?.backStackEntryCount ?: 0
            if (backStackEntryCount > 0) {
                childFragmentManager2?.childFragmentManager?.popBackStack()
                return true
            }
        }
        // Popping after the state is saved would make the FragmentManager throw, so the back
        // action is left unhandled in that case.
        if (childFragmentManager.backStackEntryCount > 0 && !childFragmentManager.isStateSaved) {
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    //-------------------------------------------------------------------------
    // Add Auto Barcode Queue Item Implementation
    //-------------------------------------------------------------------------
    override fun setInstaSearchParameters(firstBarcode: String?, secondBarcode: String?) {
    }

    override fun navigateToSearchable() {
    }

    override fun clearSearchAndFocusKeyboard() {}

    // The scanner may not exist yet if this is called before onViewCreated.
    override fun willBecomeInactive() {
        isActive = false
        if (this::barcodeScanFragment.isInitialized) {
            barcodeScanFragment.willBecomeInactive()
        }
    }
    override fun willBecomeActive() {
        isActive = true
        // If the permission is missing, checkCameraPermissions starts a request, and the
        // launcher's callback activates the scanner once the permission is granted.
        if (checkCameraPermissions() && this::barcodeScanFragment.isInitialized) {
            barcodeScanFragment.willBecomeActive()
        }
        mAddTabListener?.didChangeSelection(this)

        // The scan tab has no text field, so any open keyboard is hidden.
        if (currentBarcodeTab == SubTab.SCAN) {
            view?.windowToken?.let {
                inputMethodManager.hideSoftInputFromWindow(it, 0)
            }
        }
    }

    // The keyboard is hidden as soon as the search list starts scrolling.
    override fun coreFragmentDidStartScrolling(fragment: CoreFragment<*>) {
        view?.windowToken?.let {
            inputMethodManager.hideSoftInputFromWindow(it, 0)
        }
    }

    // The shared list is cleared in place, then handed to the fragment again, action mode is ended
    // and the empty queue is persisted.
    override fun shouldClearQueue(fragment: CoreSearchFragment<*>) {
        coreSearchList.clear()
        fragment.setCoreItemsLol(coreSearchList)
        fragment.stopActionMode()
        mAddTabListener?.didChangeSelection(this)
        saveQueue()
    }

    // The mode argument does not choose the layout; shouldUseTheBarcodeQueue() does, reading the
    // stored mode and the current tab, so callers store the mode first through the one-argument
    // setter. Example: a horizontal split 1200px high gets 600 in queue mode and 1200 in single
    // mode, where the scanner fills the area and the drag handles are hidden.
    private fun setBarcodeScanMode(mode: BarcodeScanMode, animated: Boolean) {
        val height = draggableSplitView.height
        val width = draggableSplitView.width
        val oldSplitPosition = draggableSplitView.splitPosition
        val targetSplitPosition: Int
        if (shouldUseTheBarcodeQueue()) {
            if (draggableSplitView.orientation == DraggableSplitViewOrientation.HORIZONTAL) {
                targetSplitPosition = height / 2
                barcodeScanFragment.setQueueButtonResId(R.drawable.ic_queue_down36)
            }
            else {
                // A side-by-side split 1500px wide gives the scanner 1000px and the list 500px.
                targetSplitPosition = (width / 1.5).toInt()
                barcodeScanFragment.setQueueButtonResId(R.drawable.ic_queue_right36)
            }
            draggableSplitView.verticalDragView?.visibility = View.VISIBLE
            draggableSplitView.horizontalDragView?.visibility = View.VISIBLE
        }
        else {
            // Called with true before the list is collapsed to zero size. In queue mode it is set
            // back to false only once the split has reached its target.
            coreSearchFragment.setIgnoreMinimumSize(!shouldUseTheBarcodeQueue())
            if (draggableSplitView.orientation == DraggableSplitViewOrientation.HORIZONTAL) {
                targetSplitPosition = height
                barcodeScanFragment.setQueueButtonResId(R.drawable.ic_queue_up36)
            }
            else {
                targetSplitPosition = width
                barcodeScanFragment.setQueueButtonResId(R.drawable.ic_queue_left36)
            }
            draggableSplitView.verticalDragView?.visibility = View.GONE
            draggableSplitView.horizontalDragView?.visibility = View.GONE
        }
        // Bottom padding is applied to the scanner only when it fills the whole area.
        barcodeScanFragment.setShouldApplyBottomPadding(!shouldUseTheBarcodeQueue())

        if (animated) {
            // The split moves from its current position to the target over 300 ms.
            val valueAnimator = ValueAnimator.ofInt(oldSplitPosition, targetSplitPosition)
            valueAnimator.duration = 300
            valueAnimator.addUpdateListener {
                val int = it.animatedValue as? Int
                int?.let {
                    draggableSplitView.splitPosition = it
                }
                valueAnimator.interpolator = AccelerateInterpolator()
            }
            valueAnimator.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                // The minimum size is restored only after the list has finished expanding.
                override fun onAnimationEnd(animation: Animator) {
                    coreSearchFragment.setIgnoreMinimumSize(!shouldUseTheBarcodeQueue())
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            valueAnimator.start()
        }
        else {
            draggableSplitView.splitPosition = targetSplitPosition
            coreSearchFragment.setIgnoreMinimumSize(!shouldUseTheBarcodeQueue())
        }
    }

    /**
     * Searches go into the queue in queue mode and always on the manual input tab.
     */
    fun shouldUseTheBarcodeQueue(): Boolean {
        return getBarcodeScanMode() == BarcodeScanMode.QUEUE || currentBarcodeTab == SubTab.MANUAL
    }

    // The first call stores the new mode through the subclass; the second animates the layout,
    // which reads the stored mode. In the reverse order the layout would animate to the old mode.
    override fun didPushToggleQueueButton() {
        when (getBarcodeScanMode()) {
            BarcodeScanMode.QUEUE -> {
                setBarcodeScanMode(BarcodeScanMode.SINGLE)
                setBarcodeScanMode(BarcodeScanMode.SINGLE, true)
            }
            BarcodeScanMode.SINGLE -> {
                setBarcodeScanMode(BarcodeScanMode.QUEUE)
                setBarcodeScanMode(BarcodeScanMode.QUEUE, true)
            }
        }
    }

    override fun didPushManualInputButton(fragment: BarcodeScanFragment) {}


    // Returns early if the fragment has no context.
    override fun onBarcodeRead(fragment: BarcodeScanFragment, barcode: String) {
        val context = context ?: return
        hideOnboardingView()

        Log.d("SCAN", barcode)
        // A duplicate is ignored silently only when queueing applies; in single mode the same
        // barcode is searched again.
        if (shouldUseTheBarcodeQueue() && doesBarcodeSearchExist(coreSearchList, barcode)) {
            return
        }

        // scanTimeOut stays true for 1500 ms after an accepted scan. The timer then clears it and
        // cancels itself so that its thread ends.
        scanTimeOut = true
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                scanTimeOut = false
                timer.cancel()
            }
        }, 1500) // 1.5s

        // Vibration and sound fire before validation, so an invalid barcode still gets feedback.
        if (prefs.scanVibrateEnabled) {
            vibrator.vibrate(500)
        }
        if (prefs.scanSoundEnabled && soundPool != null) {
            soundPool.play(beepSoundID, 1.0f, 1.0f, 1, 0, 1.0f)
        }

        // Valid barcodes become a new search; invalid ones go to the subclass's error message.
        if (isValidBarcodeForSearch(barcode)) {
            val search = createSearch(barcode)
            doSearch(context, search, barcode)
        } else {
            showErrorMessageForInvalidBarcode(barcode)
        }
    }

    // Called when a search finishes; does nothing by default.
    open fun coreSearchDidEnd(search: CS, response: CLZResponse) {
    }

    // Removes any onboarding hint, shows loading, pauses decoding and marks the search as running.
    // It then appends the search to the queue only when queueing applies; otherwise the result is
    // shown without queueing.
    open fun doSearch(context: Context, search: CS, initialSearchString: String) {
        currentOnboardingView?.removeFromParent()
        currentOnboardingView = null
        mAddTabListener?.shouldShowLoading()

        barcodeScanFragment.pauseDecoding()
        search.setIsSearching(true)
        if (shouldUseTheBarcodeQueue()) {
            coreSearchList.add(search)
            coreSearchFragment.addCoreItemsAndScrollDownLol(CLZUtils.wrapInList(search))
        }

        // If the search has no parameters, nothing is launched.
        val coreSearchParameters = search.coreSearchParameters ?: return
        // Runs in the fragment's lifecycleScope, so the coroutine is cancelled when the fragment
        // is destroyed.
        lifecycleScope.launch {
            runSearch(context, this@AddByBarcodeFragment, coreSearchParameters, search, initialSearchString)
        }
    }

    // A result without resultXML first has its details loaded, with loading shown; a result that
    // already has XML opens its detail sheet directly.
    override fun didSelectSearchResult(fragment: CoreSearchFragment<*>, result: CoreSearchResult) {
        val context: Context? = context

        context?.let {
            if (result.resultXML.isNullOrEmpty()) {
                mAddTabListener?.shouldShowLoading()

                lifecycleScope.launch {
                    loadSearchResultDetails(result, it, this@AddByBarcodeFragment)
                }
            }
            else {
                showDetail(result)
            }
        }
    }

    // Opens only the first result; a null or empty result list does nothing.
    override fun didSelectSearch(fragment: CoreSearchFragment<*>, search: CoreSearch) {
        search.coreSearchResults?.takeIf {
            it.isNotEmpty()
        }?.let {
            didSelectSearchResult(fragment, it[0])
        }
    }

    // The submit screen opens only if the search can be submitted and no multi-selection is in
    // progress. The scanner is made inactive before the screen opens.
    override fun didSelectNoResults(fragment: CoreSearchFragment<*>, search: CoreSearch) {
        if (canSubmit(search) && !isInActionMode()) {
            currentMissingBarcodeSearch = search as CS

            willBecomeInactive()
            showSubmitBarcodeScreen(search)
        }
    }

    override fun shouldShowAddAutoCollectionStatusDialogFragment(view: View) {
        mAddTabListener?.shouldShowAddAutoCollectionStatusDialogFragment(view)
    }

    // Passes this tab, not the list fragment, to the host.
    override fun shouldShowFullCover(fragment: CoreSearchFragment<*>, imagePath: String, view: View) {
        if (mAddTabListener != null) {
            mAddTabListener!!.shouldShowFullCover(this, imagePath, view)
        }
    }

    override fun didChangeSelection(fragment: CoreSearchFragment<*>) {
        mAddTabListener?.didChangeSelection(this)
    }

    //--------------------------------------------------------------------------------------------
    // SingleBarcodeResultFragment
    //--------------------------------------------------------------------------------------------

    fun showSingleBarcodeSearchResult(searchResults: List<CoreSearchResult>, initialSearchString: String) {
        if (searchResults.size == 1) {
            showDetailSheetForSearchResult(searchResults[0])
        } else {
            // An existing results fragment is reused, so a second search updates the list already
            // shown instead of pushing another one.
            var resultsFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SINGLE_BARCODE_SEARCH_RESULTS) as? SingleBarcodeResultsFragment
            if (resultsFragment == null) {
                resultsFragment = getNewSearchResultsFragment()
                childFragmentManager.commit {
                    setReorderingAllowed(true)
                    setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                    add(R.id.rootFrameLayout, resultsFragment, FRAGMENT_TAG_SINGLE_BARCODE_SEARCH_RESULTS)
                    addToBackStack(null)
                }
            }

            // commit is asynchronous, but these fields are set on the instance itself, so they are
            // in place whether or not it has attached yet.
            resultsFragment.searchResults = searchResults
            resultsFragment.barcode = initialSearchString
            resultsFragment.listener = searchResultsFragmentListener
        }
    }
    fun showDetail(searchResult: CoreSearchResult) {
        showDetailSheetForSearchResult(searchResult)

        mAddTabListener?.didChangeSelection(this)
    }

    // Forwards manual-add and add-result requests from the results list to the host, with the
    // subclass's service options.
    val searchResultsFragmentListener: SingleBarcodeResultsFragment.Listener =
        object : SingleBarcodeResultsFragment.Listener {
            override fun shouldAddManually(editPrefillValues: EditPrefillValues) {
                mAddTabListener?.showAddManually(editPrefillValues)
            }

            override fun shouldAddSearchResult(searchResult: CoreSearchResult, collectionStatus: CollectionStatus) {
                mAddTabListener?.shouldAddSearchResults(listOf(searchResult), collectionStatus, getAddSearchResultsServiceOptions())
            }
        }

    // Leaves the pushed screen after a manual add by popping one back stack level.
    override fun didAddManually() {
        popBackStack()
    }

    //-------------------------------------------------------------------------------------------------
    // QUEUE STUFF
    //-------------------------------------------------------------------------------------------------
    private fun loadQueue() {
        val list = searchQueuePersister.fromFile ?: emptyList()
        coreSearchList = ArrayList(list)
        didLoadQueue(coreSearchList)
    }

    // Empty hook called with the list that was just loaded.
    fun didLoadQueue(list: List<CS>) {}

    // A failed write is only logged, and the in-memory queue is kept.
    fun saveQueue() {
        val success = searchQueuePersister.writeToFile(coreSearchList)
        if (!success) {
            Log.d("AddAutoBarcode", "Failed to persist search queue")
        }
    }

    // The cast allows a List<CoreSearch> to be removed from the queue. Removal uses equals, so
    // only searches in the queue equal to one passed in are dropped.
    override fun shouldRemoveSearches(search: List<CoreSearch>) {
        (coreSearchList as MutableCollection<CoreSearch>).removeAll(search)
        coreSearchFragment.setCoreItemsLol(coreSearchList)
        coreSearchFragment.stopActionMode()
        mAddTabListener?.didChangeSelection(this)

        saveQueue()
    }

     // Barcodes with no queued search are skipped. A null list removes nothing but still refreshes
     // and saves the queue.
     fun shouldRemoveSearchesWithBarcodes(barcodes: List<String>?) {
         val searchesToRemove: MutableList<CoreSearch> = ArrayList()
         for (oneBarcode in barcodes ?: emptyList()) {
             val search = getSearchForBarcode(coreSearchList, oneBarcode)
             search?.let {
                 searchesToRemove.add(it)
             }
         }
         shouldRemoveSearches(searchesToRemove)
    }

    // Matching searches are collected first and removed afterwards, because removing from
    // coreSearchList while iterating over it would throw ConcurrentModificationException.
    override fun activityAddedSearchResults(searchResults: List<CoreSearchResult>) {
        val searchesToRemove: MutableList<CS> = ArrayList()
        for (oneSearch in coreSearchList) {
            if (oneSearch.doesContainResults(searchResults)) {
                searchesToRemove.add(oneSearch)
            }
        }

        for (search in searchesToRemove) {
            coreSearchList.remove(search)
        }

        coreSearchFragment.setCoreItemsLol(coreSearchList)
        mAddTabListener?.didChangeSelection(this)
        saveQueue()

        //clear back stack and search results list
        if (!childFragmentManager.isStateSaved) {
            while (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStackImmediate()
            }
        }
        dismissDetailsSheet()
    }


   //-------------------------------------------------------------------------
   // MANUAL INPUT FRAGMENT
   //-------------------------------------------------------------------------
    private fun updateTabMode(tabMode: SubTab) {
        val context = context ?: return

        if (currentBarcodeTab != tabMode) {
            barcodeScanFragment.stopScanning()


            // Detach views here
            manualEntryFragment.view?.removeFromParent()
            coreSearchFragment.fragment.view?.removeFromParent()
            keyboardContainerFrameLayout.removeFromParent()
            manualEntryLinearLayout.removeFromParent()
            draggableSplitView.removeFromParent()
            draggableSplitView.setFirstController(null)
            draggableSplitView.setSecondController(null)

            when(tabMode) {
                SubTab.SCAN -> {
                    fragmentHostFrameLayout.addView(draggableSplitView)
                    draggableSplitView.setFirstController(barcodeScanFragment)
                    draggableSplitView.setSecondController(coreSearchFragment.resizableController)
                    // The camera starts only while the tab is active and the camera permission is
                    // granted; otherwise willBecomeActive or the permission callback starts it
                    // later.
                    if (isActive && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        barcodeScanFragment.startScanning()
                    }
                    view?.let {
                        inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
                    }
                }
                // The manual input view takes its natural height. The list gets a height of 0 with
                // weight 1, so it fills the rest, and the keyboard container sits below it.
                SubTab.MANUAL -> {
                    fragmentHostFrameLayout.addView(manualEntryLinearLayout)

                    val manualEntryView = manualEntryFragment.view
                    manualEntryView?.let {
                        it.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        manualEntryLinearLayout.addView(it)
                    }

                    val recyclerView = coreSearchFragment.fragment.view as? ViewGroup
                    recyclerView?.let {
                        val coreSearchLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0
                        )
                        coreSearchLayoutParams.weight = 1f
                        it.layoutParams = coreSearchLayoutParams
                        manualEntryLinearLayout.addView(it)

                        keyboardContainerFrameLayout.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        manualEntryLinearLayout.addView(keyboardContainerFrameLayout)
                    }
                }
            }

            // Focus is posted so that it runs after the newly added views are attached.
            if (isActive && getShouldShowKeyboardOnManualInputSwitch()) {
                if (tabMode == SubTab.MANUAL) {
                    view?.post {
                        manualEntryFragment.focusKeyboardOnSearchField(true)
                    }
                }
            }
        }

        // Onboarding
        currentOnboardingView?.removeFromParent()
        currentOnboardingView = null
        val recyclerView = coreSearchFragment.fragment.view as? ViewGroup

        instructionsTextView.text = getInstructionTextForTab(tabMode)
        if (tabMode == SubTab.SCAN) {
            if (coreSearchList.isEmpty() && recyclerView != null && prefs.getShouldShowAddAutoOnboardingScanBarcode()) {
                val inflater = LayoutInflater.from(context)
                val onboardingLayout = inflater.inflate(R.layout.addauto_onboarding_layout_no_arrow, recyclerView, false)
                val onboardingTextView = onboardingLayout.findViewById<TextView>(R.id.onboardingTextView)!!
                onboardingTextView.text = onboardingTextForTab(tabMode)
                onboardingLayout.findViewById<TextView>(R.id.onboardingDismissButton)!!.setOnClickListener {
                    prefs.setShouldShowAddAutoOnboardingScanBarcode(false)
                    onboardingLayout.removeFromParent()
                }
                val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // On the scan tab the hint is centered at the top of the list.
                layoutParams.gravity = Gravity.TOP.or(Gravity.CENTER_HORIZONTAL)
                onboardingLayout.layoutParams = layoutParams
                recyclerView.addView(onboardingLayout)
                currentOnboardingView = onboardingLayout
            }
        }
        else if (tabMode == SubTab.MANUAL) {
            if (coreSearchList.isEmpty() && recyclerView != null && prefs.getShouldShowAddAutoOnboardingTypeBarcode()) {
                val inflater = LayoutInflater.from(context)
                val onboardingLayout = inflater.inflate(R.layout.addauto_onboarding_layout_left_up, recyclerView, false)
                val onboardingTextView = onboardingLayout.findViewById<TextView>(R.id.onboardingTextView)!!
                onboardingTextView.text = onboardingTextForTab(tabMode)
                onboardingLayout.findViewById<TextView>(R.id.onboardingDismissButton)!!.setOnClickListener {
                    prefs.setShouldShowAddAutoOnboardingTypeBarcode(false)
                    onboardingLayout.removeFromParent()
                }
                val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // On the manual tab the hint sits 16dp from the list's top-left corner.
                layoutParams.topMargin = CLZUtils.convertDpToPixel(16)
                layoutParams.leftMargin = CLZUtils.convertDpToPixel(16)
                onboardingLayout.layoutParams = layoutParams
                recyclerView.addView(onboardingLayout)
                currentOnboardingView = onboardingLayout
            }
        }
        currentBarcodeTab = tabMode
    }

    // Returns true only when a search was started. Unlike scanning, a duplicate is refused here
    // whatever the scan mode, with a snackbar; an invalid barcode gets an error dialog.
    private val barcodeManualInputFragmentListener: BarcodeManualInputFragment.Listener = object: BarcodeManualInputFragment.Listener {
        override fun shouldSearch(barcode: String): Boolean {
            val context = context ?: return false
            val barcodeAlreadyExists = doesBarcodeSearchExist(coreSearchList, barcode)
            if (!barcodeAlreadyExists) {
                if (isValidBarcodeForSearch(barcode)) {
                    val search = createSearch(barcode)
                    doSearch(context, search, barcode)

                    return true
                }
                else {
                    val fragment = ThreeButtonDialogFragment.newInstance("Error", "$barcode is not a valid ISBN")
                    fragment.showSafely(childFragmentManager)
                    return false
                }
            }
            else {
                CLZSnackBar.showSnackBar(activity, "$barcode is already in queue", 0)
                return false
            }
        }
    }

    // The settings popup is anchored to the pushed button's view.
    override fun settingsButtonPushed(view: View) {
        val settingsPopup = PrefillSettingsFragment().apply {
            setPosition(PopUpDialogFragment.Position.TOP_LEFT)
            setSource(view)
        }
        settingsPopup.show(childFragmentManager, "SettingsFragment")
    }

    //-------------------------------------------------------------------------
    // Onboarding
    //-------------------------------------------------------------------------
    var currentOnboardingView: View? = null
    // The base class's onboarding is turned off; this fragment draws its own hints in
    // updateTabMode.
    override fun shouldShowOnboardingView(): Boolean { return false }
    override fun getGetOnboardingLayoutId(): Int = 0
    override fun userDidDismissOnboardingView() {}

    override fun getOnboardingLeftMarginDp() = 32

    override fun getOnboardingTopMarginDp() = 32

    override fun getOnboardingText(): String {
        return ""
    }

    override fun getFragmentForOnboarding(): OnboardingViewAddable {
        return coreSearchFragment.onboardingViewAddable
    }

    //-------------------------------------------------------------------------
    // Other Snippets
    //-------------------------------------------------------------------------

    private val splitListener: DraggableSplitViewListener = object : DraggableSplitViewListener {
            override fun onDraggableSplitViewDidStartDragging(view: DraggableSplitView) {}
            override fun onDraggableSplitViewDidDrag(view: DraggableSplitView) {}

            override fun onDraggableSplitViewDidEndDragging(view: DraggableSplitView) {
                view.splitPosition?.let {
                    if (shouldUseTheBarcodeQueue()) {
                        setBarcodeScanMode(if (draggableSplitView.orientation === DraggableSplitViewOrientation.HORIZONTAL) {
                            if (it > view.height * 0.75) {
                                BarcodeScanMode.SINGLE
                            } else {
                                BarcodeScanMode.QUEUE
                            }
                        } else {
                            if (it > draggableSplitView.width * 0.75) {
                                BarcodeScanMode.SINGLE
                            } else {
                                BarcodeScanMode.QUEUE
                            }
                        })
                    }
                }
                setBarcodeScanMode(getBarcodeScanMode(), true)
            }
        }

    //-----------------------------------------------------------------------------------------------
    // PERMISSION STUFF
    //-----------------------------------------------------------------------------------------------
    private lateinit var cameraPermissionRequestLauncher: ActivityResultLauncher<String>

    // Returns true only when the camera permission is already granted. Otherwise it shows a
    // rationale dialog or launches the system request and returns false, and activation happens
    // later in the launcher's callback. A null activity gives false.
    fun checkCameraPermissions(): Boolean {
        val context = activity ?: return false

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                val fragment = ThreeButtonDialogFragment.newInstance("Permissions needed", appConstants.appPrettyName + " needs the camera permission for barcode scanning", mCameraPermissionDialogListener)
                fragment.showSafely(childFragmentManager)
            } else {
                cameraPermissionRequestLauncher.launch(Manifest.permission.CAMERA)
            }

            return false
        }
        return true
    }

    // Confirming the rationale dialog launches the system permission request.
    private val mCameraPermissionDialogListener: ThreeButtonDialogFragment.OnPositiveButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            cameraPermissionRequestLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // Tags for finding child fragments, including restored ones after recreation.
    companion object {
        private const val FRAGMENT_TAG_SINGLE_BARCODE = "FRAGMENT_TAG_SINGLE_BARCODE"
        protected const val FRAGMENT_TAG_SINGLE_BARCODE_SEARCH_RESULTS = "FRAGMENT_TAG_SINGLE_BARCODE_SEARCH_RESULTS"

        protected const val FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL"
        protected const val FRAGMENT_TAG_SCANNER = "FRAGMENT_TAG_SCANNER"
        protected const val FRAGMENT_TAG_SEARCHES = "FRAGMENT_TAG_SEARCHES"
        private const val FRAGMENT_TAG_MANUAL_INPUT = "FRAGMENT_TAG_MANUAL_INPUT"
    }

    // Read once in onCreate to build searchQueuePersister; subclasses may point their queue at a
    // different file.
    open fun getSearchQueuePersistFileString(): String = filePathHelper.searchQueueFileString

    // Reports the queue action whenever queueing applies, including on the manual tab.
    override fun getAddActionForAnalytics(): String {
        if (shouldUseTheBarcodeQueue()) {
            return "add_by_barcode"
        }
        return "add_by_barcode_no_queue"
    }
}
