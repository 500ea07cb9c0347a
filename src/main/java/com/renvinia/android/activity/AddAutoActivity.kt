/*
 * Runs a tabbed screen for adding collectibles. Subclasses supply the AddTab list, the add service
 * class and the prefill screens, and the activity shows the tabs in a ViewPager tied to one
 * TabLayout. Each tab reports back through a single AddTabListener. Search results then go to
 * addSearchResults, through an optional prefill activity, and on to startAdding, which hands them
 * to a bound AddSearchResultsService and shows a determinate progress dialog. The service calls
 * back with progress, a per-result free-mode check and a final result, after which the result
 * intent is rewritten and the current tab is reset. One OnBackPressedCallback is enabled only
 * while something on screen must intercept back, and updateBackCallback recomputes that after each
 * relevant state change.
 */
package com.renvinia.android.activity

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.showSafely
import com.renvinia.android.add.AddMenuDialogFragment
import com.renvinia.android.add.AddResult
import com.renvinia.android.add.AddResultCode
import com.renvinia.android.add.AddSearchResultsService
import com.renvinia.android.add.AddSearchResultsServiceOptions
import com.renvinia.android.add.PreFillActivity
import com.renvinia.android.add.PrefillActivityOptions
import com.renvinia.android.add.PrefillData
import com.renvinia.android.add.SearchResultBottomSheetFragment
import com.renvinia.android.database.Database
import com.renvinia.android.edit.EditActivity
import com.renvinia.android.edit.EditPrefillValues
import com.renvinia.android.edit.removeFromParent
import com.renvinia.android.entity.Collectible
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.AccountDialogFragment
import com.renvinia.android.fragment.DeterminateProgressDialogFragment
import com.renvinia.android.fragment.DirectExportNoSyncDialog
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.iap.License
import com.renvinia.android.interf.AddTab
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.util.AccountLicenseUtil
import com.renvinia.android.util.AddSettingsRepository
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.setShouldShowAddAutoAfterAddingPopUp
import com.renvinia.android.view.DeactivatableViewPager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import kotlin.math.max
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Abstract host that is also the listener of the add service and an NFC reader callback, so
 * service progress and tag events arrive as calls on this activity.
 */
abstract class AddAutoActivity : RoboORMSherlockActivity(), AddSearchResultsService.AddSearchResultsServiceListener, NfcAdapter.ReaderCallback {

    /**
     * Requests that each tab makes of the activity. One shared instance, mAddTabListener, is
     * handed to every tab in onCreate, so the activity always acts on behalf of whichever tab
     * calls.
     */
    interface AddTabListener {
        fun shouldShowFullCover(addTab: AddTab, title: String, origin: View)
        fun onBackStackChanged()
        fun didAddManually(addTab: AddTab, addCount: Int)
        fun shouldShowLicensePopUp(license: License)
        fun shouldShowLoading()
        fun shouldHideLoading()
        fun didChangeSelection(addTab: AddTab)
        fun shouldAddSearchResults(searchResults: List<CoreSearchResult>, status: CollectionStatus, options: AddSearchResultsServiceOptions): Unit
        fun shouldShowAddAutoCollectionStatusDialogFragment(origin: View)
        fun showAddManually(prefillValues: EditPrefillValues?)
        fun handleResponseError(response: CLZResponse)
    }

    /**
     * The adapter creates no fragments of its own: getItem returns the fragment each AddTab
     * already owns, so position i always maps to tab i of the list it was built with, and the
     * count and titles come from that same list.
     */
    inner class MyFragmentPagerAdapter(fm: FragmentManager, private val mTabs: List<AddTab>) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mTabs.size
        }

        override fun getItem(i: Int): Fragment {
            return mTabs[i].fragment
        }

        override fun getPageTitle(i: Int): CharSequence {
            return mTabs[i].addTabTitle
        }
    }

    /**
     * Index into mAddTabList of the active tab. It is seeded from prefs or the intent in onCreate,
     * clamped there, and later kept equal to viewPager.currentItem by the page listener, which
     * also persists it.
     */
    var mCurrentTabIndex = 0
    lateinit var viewPager: DeactivatableViewPager
    var mAddTabList: MutableList<AddTab> = mutableListOf()
    /**
     * Read from the intent extra, raised to 0 if negative, and passed to getNewAddTabsForAddIndex
     * to choose which tabs the subclass builds.
     */
    var mAddIndex: Int = 0
    lateinit var appConstants: AppConstants
    lateinit var database: Database
    private lateinit var prefs: Prefs
    lateinit var iapHelper: IapHelper
    private lateinit var addSettingsRepository: AddSettingsRepository
    /**
     * Becomes true once anything has been added in this session, either manually or through the
     * service. It survives recreation through the saved state and gates the session counter and
     * the keyboard hiding in onPause.
     */
    private var mDidAdd = false
    /**
     * Saved to and restored from the instance state together with mDidAdd.
     */
    private var mDidSearch = false
    private lateinit var tabLayout: TabLayout
    private lateinit var addByTextView: TextView

    private lateinit var mMyFragmentPagerAdapter: MyFragmentPagerAdapter

    private lateinit var customBackButtonLayout: ViewGroup
    private lateinit var customBackButtonTextView: TextView

    private lateinit var freeModeView: ViewGroup
    private lateinit var freeModeCollectiblesLeftTextView: TextView
    private lateinit var freeModeStarFreeModeView: View
    private lateinit var freeModeNeedMoreTextView: TextView
    private lateinit var freeModeDismissButton: ImageButton

    private lateinit var tabAddByContainer: ViewGroup
    private lateinit var topToolbarContainer: FrameLayout
    private lateinit var secondaryToolbar: FrameLayout
    private lateinit var secondaryToolbarContainer: FrameLayout

    private lateinit var coordinatorLayout: CoordinatorLayout

    /**
     * Last system bar insets seen by the coordinator layout's insets callback.
     */
    private var currentSystemBarsInsets: Insets? = null

    private lateinit var inputMethodManager: InputMethodManager

    /**
     * Set by the page listener when the newly selected tab's activation must wait for a rotation.
     * onConfigurationChanged consumes it once and then clears it.
     */
    private var willBecomeActiveAfterConfigurationChange = false

    /**
     * Window height in pixels. On API 30 and up it is the height of the current window bounds;
     * before that it is the height from the default display's metrics. The layout listener uses it
     * to size the bottom sheet.
     */
    private val activityHeightPx: Int
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                return windowMetrics.bounds.height()

            } else {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)

                return displayMetrics.heightPixels
            }
        }

    /**
     * The viewModels() delegate is lazy and scoped to this activity. The layout listener in
     * onCreate writes sheetMaxHeightPx into it.
     */
    private val sheetSharedViewModelDelegate: Lazy<SearchResultBottomSheetFragment.SharedViewModel> = viewModels()
    private val sheetSharedViewModel: SearchResultBottomSheetFragment.SharedViewModel
        get() = sheetSharedViewModelDelegate.value

    /**
     * Starts disabled and is switched on by updateBackCallback only when back needs handling here.
     * To let back fall through, the callback turns itself off, dispatches again and turns itself
     * back on; dispatching while it is enabled would just call it again.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // While an add is running and its progress dialog exists, back is swallowed and the
            // callback stays as it is.
            val progressDialogFragment = mProgressDialogFragment
            if (progressDialogFragment != null) {
                return
            }

            // When the quick-fill fragment is present, back goes to the next handler in the
            // dispatcher instead of to the tab.
            val quickFillFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_QUICK_FILL)
            if (quickFillFragment != null) {
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
                return
            }

            val addTab = currentAddTab

            // Once the tab fragment has saved its state, nothing is popped or dispatched; only the
            // callback state is refreshed below.
            if (!addTab.fragment.isStateSaved) {
                // The tab's own back stack is tried first. Leaving the screen is considered only
                // when nothing was popped.
                val didPop = addTab.popBackStack()
                if (!didPop) {
                    val unsavedCount = addTab.numberOfUnsavedBarcodeResults
                    // Example: with 3 unsaved barcodes and the dialog preference on, the
                    // confirmation dialog opens. With 0 unsaved, back falls through, unless the
                    // tab is loading, in which case the press is ignored.
                    if (unsavedCount > 0 && prefs.getShowUnsavedBarcodeResultDialog()) {
                        showUnsavedBarcodesDialog(unsavedCount)
                    } else {
                        if (!addTab.isLoading()) {
                            isEnabled = false
                            onBackPressedDispatcher.onBackPressed()
                            isEnabled = true
                        }
                    }
                }
            }

            // Runs after every branch because a pop may have emptied the tab's stack, and then
            // back should no longer be intercepted.
            updateBackCallback()
        }
    }

    /**
     * The positive button dispatches back again through the dispatcher, so it passes through
     * backPressedCallback whenever that is enabled. The other two buttons do nothing. onCreate
     * binds this listener to the dialog by tag so that a recreated dialog is reconnected.
     */
    private val mUnsavedChangesListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            onBackPressedDispatcher.onBackPressed()
        }

        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {
        }

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {
        }
    }

    /**
     * Single listener shared by all tabs. Most calls forward to activity methods, while adding and
     * manual adding are routed through limitsAndLicence.
     */
    private val mAddTabListener: AddTabListener = object : AddTabListener {
        /** The free-mode limit and licence checks that adding and adding manually pass first. */
        private val limitsAndLicence = AddAutoTabListener(this@AddAutoActivity)

        override fun shouldShowFullCover(
            addTab: AddTab,
            title: String,
            origin: View
        ) {
        }

        // A tab's back stack change can flip whether back should be intercepted, so the callback
        // state is recomputed.
        override fun onBackStackChanged() {
            updateBackCallback()
        }

        // Marks the session as having added, rewrites the result intent, logs the tab's analytics
        // action and refreshes the back state.
        override fun didAddManually(addTab: AddTab, addCount: Int) {
            this@AddAutoActivity.didAddManually()

            recordResults()
            val addActionForAnalytics = addTab.addActionForAnalytics
            AnalyticsHelper.logEvent(addActionForAnalytics, null)

            updateBackCallback()
        }

        override fun shouldShowLicensePopUp(license: License) {
            this@AddAutoActivity.showLicensePopUp(license)
        }

        // Shown under the tag "LoadingDialogFragment", which is the tag shouldHideLoading looks
        // up.
        override fun shouldShowLoading() {
            val loadingFragment = LoadingDialogFragment.instance
            loadingFragment.show(supportFragmentManager, "LoadingDialogFragment")
        }

        override fun shouldHideLoading() {
            // If no loading dialog is present, hiding does nothing.
            val fragment = supportFragmentManager.findFragmentByTag("LoadingDialogFragment") as DialogFragment?
            if (fragment != null) {
                try {
                    // Dismissing with state loss lets this work after the state is saved, and any
                    // exception from the dismiss is caught and ignored.
                    fragment.dismissAllowingStateLoss()
                } catch (e: Exception) {
                }
            }
        }

        // Any visible snackbar is dismissed when a tab's selection changes.
        override fun didChangeSelection(addTab: AddTab) {
            CLZSnackBar.dismiss()
        }

        // Does not call addSearchResults directly; limitsAndLicence receives the request first.
        override fun shouldAddSearchResults(searchResults: List<CoreSearchResult>, status: CollectionStatus, options: AddSearchResultsServiceOptions) {
            limitsAndLicence.shouldAddSearchResults(searchResults, status, options)
        }

        override fun shouldShowAddAutoCollectionStatusDialogFragment(origin: View) {
            showAddAutoCollectionStatusDialogFragment(origin)
        }

        override fun showAddManually(prefillValues: EditPrefillValues?) {
            limitsAndLicence.showAddManually(prefillValues)
        }

        override fun handleResponseError(response: CLZResponse) {
            // After the state is saved no dialog can be committed, so the error is dropped and not
            // shown at all.
            if (supportFragmentManager.isStateSaved) return

            var fragmentTag: String? = null
            var fragment: ThreeButtonDialogFragment? = null
            // Only UserError responses produce a dialog; every other response type falls through
            // and shows nothing. Invalid rights and invalid login are matched by identity; any
            // other user error gets the generic dialog. The rights and generic dialogs fill in
            // default text when shortMessage is empty.
            if (response.responseType is UserError) {
                val responseType = response.responseType
                var shortMessage = response.shortMessage
                if (responseType === InvalidRights) {
                    if (TextUtils.isEmpty(shortMessage)) {
                        shortMessage =
                            "To use this online service you need an active subscription or your maximum number of activations has been reached."
                    }
                    fragment = ThreeButtonDialogFragment.newInstance("Rights error", shortMessage, "Manage subscriptions", null, "Dismiss", mOnInvalidRightsErrorListener)
                    fragmentTag = FRAGMENT_TAG_INVALID_RIGHTS
                } else if (responseType === InvalidLoginError) {
                    val message: String = "The username and/or password you entered is not correct. If you don't remember your password then you can request a new one from within your account."
                    fragment = ThreeButtonDialogFragment.newInstance("Credentials error", message, "Enter credentials", null, "Dismiss", mOnInvalidLoginErrorListener)
                    fragmentTag = FRAGMENT_TAG_INVALID_LOGIN_ERROR
                } else {
                    if (TextUtils.isEmpty(shortMessage)) {
                        shortMessage = "We were unable to validate the provided account."
                    }
                    val message = shortMessage
                    fragment = ThreeButtonDialogFragment.newInstance("User error", message, "Manage subscriptions", null, "Dismiss", mOnInvalidUserErrorListener)
                    fragmentTag = FRAGMENT_TAG_INVALID_USER_ERROR
                }
            }
            // fragmentTag is set in every branch that sets fragment, so it is non-null whenever a
            // dialog exists.
            if (fragment != null) fragment.showSafely(supportFragmentManager, fragmentTag!!)
        }

    }

    /**
     * Makes only the first onResume activate the initial tab; later resumes leave tab activation
     * to the page listener.
     */
    private var mDidSetInitialTabActive = false

    /**
     * Non-null from startAdding until addSearchResultsServiceDidFinish. Both back handling and
     * progress updates key on it.
     */
    private var mProgressDialogFragment: DeterminateProgressDialogFragment? = null

    /**
     * Hold the results and options in memory while the prefill activity is open. onActivityResult
     * uses them and then clears them.
     */
    private var mCoreSearchResultsToAdd: List<CoreSearchResult>? = null
    private var mOptionsToAdd: AddSearchResultsServiceOptions? = null

    private lateinit var mAddSearchResultsServiceIntent: Intent
    /**
     * Holds the return value of bindService, so onDestroy unbinds only after a successful bind.
     */
    private var mIsAddSearchResultsServiceBound = false
    private var mAddSearchResultsService: AddSearchResultsService? = null
    /**
     * On connect, the binder's service is taken and this activity becomes its listener. On
     * disconnect, the listener and the reference are cleared, so startAdding returns early until
     * the service connects again.
     */
    private val mAddSearchResultsServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The binder must be a BackgroundServiceBinder whose service is an
            // AddSearchResultsService; any other type makes these casts throw.
            mAddSearchResultsService = (service as BackgroundRoboService.BackgroundServiceBinder).service as AddSearchResultsService
            mAddSearchResultsService?.listener = this@AddAutoActivity
        }

        override fun onServiceDisconnected(name: ComponentName) {
            if (mAddSearchResultsService != null) {
                mAddSearchResultsService!!.listener = null
            }
            mAddSearchResultsService = null
        }
    }

    /**
     * -1 means nothing has been added, and recordResults then leaves the id extra out.
     */
    internal var mLastAddedID = -1
    /**
     * Launcher for the manual add screen, registered in onCreate. Its result callback updates the
     * same state that a service add does.
     */
    internal lateinit var addManuallyActivityResultListener: ActivityResultLauncher<EditActivity.EditActivityInput>

    /**
     * Throws if the list is empty or the index is out of range; onCreate clamps the index so that
     * normal callers stay in range.
     */
    val currentAddTab: AddTab
        get() = mAddTabList[mCurrentTabIndex]

    /**
     * Edge-to-edge mode and the application singletons are set before super.onCreate, and the
     * views, tabs and service come after setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))

        appConstants = CLZApplication.instance.appConstants
        database = CLZApplication.instance.database
        prefs = CLZApplication.instance.prefs
        iapHelper = CLZApplication.instance.iapHelper
        addSettingsRepository = CLZApplication.instance.addSettingsRepository
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        super.onCreate(savedInstanceState)
        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Screens narrower than 600dp are locked to portrait; tablets keep the orientation they
        // have.
        if (!inTabletMode()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        addManuallyActivityResultListener =
            registerForActivityResult(EditActivity.Contract()) { result ->
                val collectibleId = result.lastAddedCollectibleId
                // Only a positive id counts as an add. Zero or a negative id leaves the result,
                // the session flag and the tab untouched.
                if (collectibleId > 0) {
                    mLastAddedID = collectibleId
                    recordResults()
                    mDidAdd = true
                    currentAddTab.didAddManually()
                }
            }

        setContentView(R.layout.activity_addauto)

        coordinatorLayout = findViewById(R.id.coordinatorLayout)!!

        tabAddByContainer = findViewById(R.id.tabAddByContainer)!!

        topToolbarContainer = findViewById(R.id.topToolbarContainer)!!
        secondaryToolbar = findViewById(R.id.secondaryToolbar)!!
        secondaryToolbarContainer = findViewById(R.id.secondaryToolbarContainer)!!

        // Pads the top of the coordinator layout by the system bar height and returns the insets
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.coordinatorLayout)!!) { v, insets ->
            val consumedInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, consumedInsets.top, 0, 0)

            insets
        }
        tabLayout = findViewById(R.id.tabLayout)!!
        viewPager = findViewById(R.id.viewPager)!!
        addByTextView = findViewById(R.id.addByTextView)!!
        if (shouldShowAddByTextView) {
            addByTextView.visibility = View.VISIBLE
        } else {
            addByTextView.visibility = View.GONE
        }
        customBackButtonLayout = findViewById(R.id.customBackButtonLayout)!!
        customBackButtonTextView = findViewById(R.id.customBackButtonTextView)!!

        customBackButtonLayout.setOnClickListener {
            finish()
        }

        // Defaults apply when the intent carries no extras: add index 0, no insta-search, and -1
        // meaning no forced tab.
        var instaSearchID: String? = null
        var instaSearchTitle: String? = null
        var forceOpenTabIndex = -1
        if (intent != null) {
            mAddIndex = intent.getIntExtra(INTENT_EXTRA_INT_ADDINDEX, 0)
            instaSearchTitle = intent.getStringExtra(INTENT_EXTRA_INSTASEARCH_TITLE)
            instaSearchID = intent.getStringExtra(INTENT_EXTRA_INSTASEARCH_ID)
            forceOpenTabIndex = intent.getIntExtra(INTENT_EXTRA_FORCE_OPEN_TAB_INDEX, -1)
        }

        mAddTabList = mutableListOf()
        if (mAddIndex < 0) mAddIndex = 0
        mAddTabList.addAll(getNewAddTabsForAddIndex(mAddIndex))
        // Swiping between pages is turned off, so tabs change only through the TabLayout or code.
        viewPager.setHorizontalScrollEnabled(false)

        mMyFragmentPagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, mAddTabList)
        viewPager.adapter = mMyFragmentPagerAdapter
        // A limit this high keeps every tab fragment alive, so switching tabs does not destroy
        // their views.
        viewPager.offscreenPageLimit = 999
        viewPager.addOnPageChangeListener(mOnPageChangeListener)
        tabLayout.setupWithViewPager(viewPager)

        mAddSearchResultsServiceIntent = Intent(this, addSearchResultsServiceClass)
        if (mAddSearchResultsService == null) {
            startService(mAddSearchResultsServiceIntent)
            mIsAddSearchResultsServiceBound = bindService(mAddSearchResultsServiceIntent, mAddSearchResultsServiceConnection, Context.BIND_AUTO_CREATE)
        }

        if (savedInstanceState != null) {
            mDidAdd = savedInstanceState.getBoolean(INSTANCE_STATE_DIDADD, false)
            mDidSearch = savedInstanceState.getBoolean(INSTANCE_STATE_DIDSEARCH, false)
        }

        ThreeButtonDialogFragment.bindListener(supportFragmentManager, FRAGMENT_TAG_UNSAVED_CHANGES, mUnsavedChangesListener)

        // Tab choice order: the remembered index from prefs, then a forced index above -1 from the
        // intent, then a reset to 0 if out of range. Example: 3 tabs, remembered 5 and no force
        // gives 0.
        mCurrentTabIndex = prefs.getLastAddAutoTabIndex()

        if (forceOpenTabIndex > -1) {
            mCurrentTabIndex = forceOpenTabIndex
        }

        if (mCurrentTabIndex < 0 || mCurrentTabIndex >= mAddTabList.size) {
            mCurrentTabIndex = 0
        }

        // The pager is moved only when the TabLayout already has a tab at that index.
        if (mCurrentTabIndex < tabLayout.tabCount) {
            viewPager.currentItem = mCurrentTabIndex
        }

        updateBackCallback()

        // Every tab gets the same listener and the same insta-search title and id, which may be
        // null, before the subclass hook adds its own wiring.
        for (tab in mAddTabList) {
            tab.setAddTabListener(mAddTabListener)
            tab.setInstaSearchParameters(instaSearchTitle, instaSearchID)

            wireAdditionalListeners(tab)
        }

        freeModeView = findViewById(R.id.freeModeView)!!
        freeModeCollectiblesLeftTextView = findViewById(R.id.freeModeCollectiblesLeftTextView)!!
        freeModeStarFreeModeView = findViewById(R.id.freeModeStartFreeModeView)!!
        // The free-mode banner's upgrade view opens the subclass-supplied purchase activity.
        freeModeStarFreeModeView.setOnClickListener {
            val klass = appConstants.iapActivityClass
            startActivity(Intent(this, klass)) }
        freeModeNeedMoreTextView = findViewById(R.id.freeModeNeedMoreTextView)!!
        // The underline flag is ORed in, so the text view's existing paint flags are kept.
        freeModeNeedMoreTextView.paintFlags = freeModeNeedMoreTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        freeModeDismissButton = findViewById(R.id.freeModeDismissButton)!!
        freeModeDismissButton.visibility = View.GONE

        // Banner visibility is decided once here from the current licence; the count text is
        // loaded asynchronously.
        if (iapHelper.license.isInFreeMode) {
            freeModeView.visibility = View.VISIBLE
            updateFreeModeNumberOfCollectibles()
        } else {
            freeModeView.visibility = View.GONE
        }

        val coordinatorLayout = findViewById<View>(R.id.coordinatorLayout)!!

        // Top padding is the view's initial padding plus the system bar inset, so repeated inset
        // passes do not add up. The insets are also stored.
        coordinatorLayout.doOnApplyWindowInsetsPadding({ view, windowInsets, initialPadding ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(top = initialPadding.top + insets.top)

            currentSystemBarsInsets = insets
        });

        // Keeps the free-mode banner above the navigation bar by adding the bottom inset to its
        // initial padding.
        freeModeView.doOnApplyWindowInsetsPadding({ view, windowInsets, initialPadding ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            view.updatePadding(bottom = initialPadding.bottom + insets.bottom)
        });

        customBackButtonTextView.text = getCustomBackButtonText()

        // When the layout's bounds change, the TabLayout moves: wider than 720dp converted to
        // pixels places it in the top toolbar and hides the secondary bar, otherwise it goes back
        // into the secondary bar. The parent checks avoid re-adding it on every pass. The sheet
        // limit below is recomputed on every layout call, even when the bounds are unchanged.
        // Example: a 2000px window gives 1600 at 80% or 1260 at 63%.
        coordinatorLayout.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                if (view.width > CLZUtils.convertDpToPixel(720)) {
                    if (tabLayout.parent !== topToolbarContainer) {
                        tabLayout.removeFromParent()
                        topToolbarContainer.addView(tabLayout)

                        secondaryToolbar.visibility = View.GONE
                    }
                } else {
                    if (tabLayout.parent !== secondaryToolbarContainer) {
                        tabLayout.removeFromParent()
                        secondaryToolbarContainer.addView(tabLayout)

                        secondaryToolbar.visibility = View.VISIBLE
                    }
                }
            }

            // Enforce a maximum percentage for the sheet
            if (resources.configuration.smallestScreenWidthDp >= 720 && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // On large screens in landscape mode, let the sheet take max of 80% of the screen
                sheetSharedViewModel.sheetMaxHeightPx = (activityHeightPx * 0.8).toInt()
            } else {
                // Otherwise take a maximum of 63 percent.
                sheetSharedViewModel.sheetMaxHeightPx = (activityHeightPx * 0.63).toInt()
            }
        }
    }

    /**
     * Confirms leaving while barcode results are still queued. The don't-show-again checkbox is
     * saved on either button, and Yes leaves by letting back fall through the disabled callback.
     */
    private fun showUnsavedBarcodesDialog(unsavedCount: Int) {
        val title = "${appConstants.collectibleNameForCount(unsavedCount)} left in queue"
        val message = "You still have $unsavedCount ${appConstants.collNameLowerCaseForCount(unsavedCount)} in your queue waiting to be added.\n\nAre you sure you want to close the Add ${appConstants.collectibleNamePlural} screen?"
        val builder = AlertDialog.Builder(this)

        // Set up the dialog box..
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.dontshowagain_checkbox, null)
        val dontShowAgainCheckbox = view.findViewById<CheckBox>(R.id.checkBox)!!

        builder.setView(view).setTitle(title).setMessage(message)
        builder.setPositiveButton("Yes") { dialogInterface: DialogInterface?, i: Int ->
            if (dontShowAgainCheckbox.isChecked) {
                prefs.setShowUnsavedBarcodeResultDialog(false)
            }

            backPressedCallback.isEnabled = false
            onBackPressedDispatcher.onBackPressed()
            backPressedCallback.isEnabled = true
        }
        builder.setNegativeButton("No") { dialogInterface: DialogInterface?, i: Int ->
            if (dontShowAgainCheckbox.isChecked) {
                prefs.setShowUnsavedBarcodeResultDialog(false)
            }
        }

        val unsavedDialog = builder.create()

        // Show the new dialog
        unsavedDialog.show()
    }

    /**
     * Tablet mode means a smallest screen width of at least 600dp.
     */
    fun inTabletMode(): Boolean {
        val configuration = resources.configuration
        return configuration.smallestScreenWidthDp >= 600
    }

    /**
     * Mirrors the branch order of handleOnBackPressed and enables the callback whenever back must
     * not simply fall through: an add is running, quick fill is open, the tab can pop, unsaved
     * barcodes would prompt, or the tab is loading. An out-of-range index disables it before
     * currentAddTab is read.
     */
    internal fun updateBackCallback() {
        if (mProgressDialogFragment != null) {
            backPressedCallback.isEnabled = true
            return
        }

        val quickFillFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_QUICK_FILL)
        if (quickFillFragment != null) {
            backPressedCallback.isEnabled = true
            return
        }

        if (mAddTabList.isEmpty() || mCurrentTabIndex < 0 || mCurrentTabIndex >= mAddTabList.size) {
            backPressedCallback.isEnabled = false
            return
        }

        val addTab = currentAddTab
        if (addTab.canPopBackStack()) {
            backPressedCallback.isEnabled = true
            return
        }

        val unsavedCount = addTab.numberOfUnsavedBarcodeResults
        if (unsavedCount > 0 && prefs.getShowUnsavedBarcodeResultDialog()) {
            backPressedCallback.isEnabled = true
            return
        }

        val isLoading = addTab.isLoading()
        if (isLoading) {
            backPressedCallback.isEnabled = true
            return
        }

        backPressedCallback.isEnabled = false
    }

    /**
     * Service class used to build the start and bind intent in onCreate.
     */
    abstract val addSearchResultsServiceClass: Class<out AddSearchResultsService>

    abstract val editActivityClass: Class<out EditActivity>

    /**
     * Subclass hook called once per tab in onCreate, after the shared listener and the
     * insta-search parameters are set.
     */
    open fun wireAdditionalListeners(tab: AddTab) {

    }

    /**
     * Opens the collection status menu anchored at origin, with the status currently stored in
     * prefs preselected.
     */
    internal fun showAddAutoCollectionStatusDialogFragment(origin: View) {
        val dialog = AddMenuDialogFragment()
        dialog.setSource(origin)
        dialog.setListener(mAddMenuDialogFragmentListener)
        dialog.setCurrentCollectionStatus(prefs.addAutoCollectionStatus)
        dialog.showSafely(supportFragmentManager, "FRAGMENT_TAG_ADDMENU_DIALOGFRAGMENT")
    }

    /**
     * Picking a status stores it in addSettingsRepository and closes the menu with state loss
     * allowed.
     */
    var mAddMenuDialogFragmentListener: AddMenuDialogFragment.Listener = object : AddMenuDialogFragment.Listener {
        override fun addMenuDialogFragmentDidPickCollectionStatus(dialog: AddMenuDialogFragment, collectionStatus: CollectionStatus) {
            addSettingsRepository.collectionStatus = collectionStatus
            dialog.dismissAllowingStateLoss()
        }
    }


    /**
     * Gives the account licence helper this activity's support fragment manager for its dialogs.
     */
    private val mAccountLicenseUtil: AccountLicenseUtil = object : AccountLicenseUtil() {

        override fun getFragmentManager(): FragmentManager {
            return supportFragmentManager
        }
    }

    abstract fun getNewAfterAddingPopUpDialogFragment(): AfterAddingPopUpDialogFragment

    /**
     * Default noun chosen by count, used in the progress dialog message in startAdding.
     */
    open fun getCollectibleNameForCount(count: Int): String {
        return appConstants.collNameLowerCaseForCount(count)
    }

    /**
     * Listener attached to the account dialog that opens from the invalid-login error.
     */
    private val mAccountDialogFragmentListener: AccountDialogFragment.AccountDialogFragmentListener = AddAutoActivityAccountDialogListener()


    /**
     * A null licence, or a state that is already saved, shows nothing. An invalid password opens
     * the password dialog; otherwise the subscription-required dialog opens.
     */
    internal fun showLicensePopUp(license: License?) {
        val license = license ?: return
        if (supportFragmentManager.isStateSaved) {
            return
        }
        if (!license.isPasswordValid) {
            mAccountLicenseUtil.showInvalidPasswordDialog()
            return
        }

        val dialog = ThreeButtonDialogFragment.newInstance(
            "Subscription required",
            "To use this online service you need an active subscription.",
            "Manage subscriptions",
            null,
            "Cancel",
            mOnNoSubscriptionClickListener
        )
        dialog.showSafely(supportFragmentManager, FRAGMENT_TAG_NO_SUBSCRIPTION)
    }

    /**
     * Its positive button opens the purchase activity.
     */
    private val mOnNoSubscriptionClickListener: ThreeButtonDialogFragment.OnPositiveButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            val klazz = appConstants.iapActivityClass
            val intent = Intent(this@AddAutoActivity, klazz)
            startActivity(intent)
        }
    }

    /**
     * Both buttons store the don't-show-again choice when checked. Viewing the collection finishes
     * the activity, while adding more returns the current tab to its searchable state with the
     * keyboard up.
     */
    private val afterAddingPopUpDialogFragmentListener: AfterAddingPopUpDialogFragment.Listener = object : AfterAddingPopUpDialogFragment.Listener {

        override fun didPushViewMyCollectiblesButton(fragment: AfterAddingPopUpDialogFragment, didCheckDontShowAgain: Boolean) {
            if (didCheckDontShowAgain) {
                prefs.setShouldShowAddAutoAfterAddingPopUp(false)
            }

            finish()
        }

        override fun didPushAddMoreCollectiblesButton(fragment: AfterAddingPopUpDialogFragment, didCheckDontShowAgain: Boolean) {
            if (didCheckDontShowAgain) {
                prefs.setShouldShowAddAutoAfterAddingPopUp(false)
            }

            currentAddTab.navigateToSearchable()
            currentAddTab.clearSearchAndFocusKeyboard()
            fragment.dismiss()
        }
    }

    /**
     * Only sets the session flag; the result intent is rewritten elsewhere.
     */
    fun didAddManually() {
        mDidAdd = true
    }

    /**
     * Stores the id and rewrites the result intent at once, so the caller sees it even if the
     * activity finishes next.
     */
    fun setLastAddedID(lastAddedID: Int) {
        mLastAddedID = lastAddedID
        recordResults()
    }

    abstract fun getPrefillActivityOptions(): PrefillActivityOptions?

    abstract fun getPrefillData(): PrefillData?

    abstract fun getPreFillActivityClass(addTab: AddTab): Class<out PreFillActivity>?

    private val mOnPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        // All three pager callbacks go to the same check, so repeated events for an unchanged page
        // have no effect.
        override fun onPageSelected(position: Int) {
            didReceiveScrollEvent()
        }

        override fun onPageScrollStateChanged(state: Int) {
            didReceiveScrollEvent()
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            didReceiveScrollEvent()
        }

        // On a real change: the old tab is made inactive, the index is updated and persisted, back
        // is refreshed, then the new tab is activated, now or after rotation.
        private fun didReceiveScrollEvent() {
            if (mCurrentTabIndex != viewPager.currentItem) {
                if (mCurrentTabIndex >= 0 && mCurrentTabIndex < mAddTabList.size) {
                    mAddTabList[mCurrentTabIndex].willBecomeInactive()
                }

                mCurrentTabIndex = viewPager.currentItem
                prefs.setLastAddAutoTabIndex(mCurrentTabIndex)

                updateBackCallback()

                val requestedOrientation = requestedOrientation
                // Only applies while the activity is locked to portrait. Phones are set to
                // portrait again, and tablets are unlocked to unspecified, which can rotate the
                // window.
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (!inTabletMode()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    }

                    // When a rotation is pending, activate the tab after the configuration change
                    @Suppress("DEPRECATION") val currentRotation = windowManager.defaultDisplay.rotation
                    // ROTATION_0 is the display's natural orientation; any other rotation defers
                    // activation to onConfigurationChanged.
                    if (currentRotation != Surface.ROTATION_0) {
                        willBecomeActiveAfterConfigurationChange = true
                    } else if (mCurrentTabIndex >= 0 && mCurrentTabIndex < mAddTabList.size) {
                        mAddTabList[mCurrentTabIndex].willBecomeActive()
                    }
                } else {
                    if (mCurrentTabIndex >= 0 && mCurrentTabIndex < mAddTabList.size) {
                        mAddTabList[mCurrentTabIndex].willBecomeActive()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Calls DirectExportNoSyncDialog.showIfNessecary on every resume, with this activity and
        // prefs.
        val derp = DirectExportNoSyncDialog();
        derp.showIfNessecary(this, "derpo", prefs);

        if (!mDidSetInitialTabActive) {
            mDidSetInitialTabActive = true

            // Posted to the pager so the first activation runs after the pending layout, on the
            // tab chosen in onCreate.
            viewPager.post {
                val addTab = currentAddTab
                addTab.willBecomeActive()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only these two flags are saved; the pending prefill results and the progress dialog
        // field are not.
        outState.putBoolean(INSTANCE_STATE_DIDADD, mDidAdd)
        outState.putBoolean(INSTANCE_STATE_DIDSEARCH, mDidSearch)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Data from the prefill screen starts the add with the stashed results, but the status is
        // read from prefs, not the one passed to addSearchResults. With no data, scanning is
        // unblocked and nothing is added.
        if (requestCode == REQUEST_CODE_PREFILL_ACTIVITY) {
            if (data != null) {
                val prefillData = data.getSerializableExtra("RESULT_EXTRA_QUICKFILLDATA") as PrefillData?
                startAdding(mCoreSearchResultsToAdd, prefs.addAutoCollectionStatus, mOptionsToAdd, prefillData)
                mCoreSearchResultsToAdd = null
                mOptionsToAdd = null
                return
            }
            currentAddTab.setBlockScanning(false)
        }
    }

    /**
     * Reached when the activity handles the configuration change itself. Each added tab fragment
     * is detached and re-attached in separate commits that allow state loss, and then any deferred
     * tab activation runs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Detach and re-attach the added tab fragments so their views are recreated
        val adapterCount = mMyFragmentPagerAdapter.count
        for (i in 0 until adapterCount) {
            val position = i
            val fragment = mMyFragmentPagerAdapter.getItem(position)
            if (fragment.isAdded) {
                var transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                transaction.detach(fragment)
                transaction.commitAllowingStateLoss()

                transaction = supportFragmentManager.beginTransaction()
                transaction.attach(fragment)

                transaction.commitAllowingStateLoss()
            }
        }

        if (willBecomeActiveAfterConfigurationChange) {
            willBecomeActiveAfterConfigurationChange = false

            if (mCurrentTabIndex >= 0 && mCurrentTabIndex < mAddTabList.size) {
                mAddTabList[mCurrentTabIndex].willBecomeActive()
            }
        }
    }

    abstract fun getNewAddTabsForAddIndex(addIndex: Int): List<AddTab>

    abstract val shouldShowAddByTextView: Boolean
    abstract fun getCustomBackButtonText(): String?

    override fun onStop() {
        super.onStop()

        // Only a finishing activity hides the keyboard; a stop for other reasons leaves it as it
        // is.
        if (isFinishing) {
            // Hide the keyboard before leaving
            val view = findViewById<View>(android.R.id.content)!!
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unbinds only while bound. The service is stopped only when the activity is
        // finishing, so it keeps running through other destroys.
        if (mIsAddSearchResultsServiceBound) {
            mIsAddSearchResultsServiceBound = false
            unbindService(mAddSearchResultsServiceConnection)
        }
        if (isFinishing) {
            stopService(mAddSearchResultsServiceIntent)
        }

    }

    /**
     * Scanning is blocked first so that no new results arrive while adding. With the
     * always-prefill preference on and a prefill class for the tab, the keyboard is hidden, the
     * results are stashed and the prefill screen opens; otherwise adding starts at once with the
     * subclass prefill data.
     */
    fun addSearchResults(searchResults: List<CoreSearchResult>, status: CollectionStatus, options: AddSearchResultsServiceOptions) {
        val addTab = currentAddTab
        addTab.setBlockScanning(true)

        val prefillActivityClass = getPreFillActivityClass(addTab)
        if (prefs.alwaysShowPreFill && prefillActivityClass != null) {
            val view = currentFocus
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }

            mCoreSearchResultsToAdd = searchResults
            mOptionsToAdd = options

            val intent = Intent(this, prefillActivityClass)
            intent.putExtra("INTENT_EXTRA_OPTIONS", getPrefillActivityOptions())
            addCustomIntentExtrasForPrefillScreen(intent, searchResults, options);
            startActivityForResult(intent, REQUEST_CODE_PREFILL_ACTIVITY)
        } else {
            startAdding(searchResults, status, options, getPrefillData())
        }
    }

    /**
     * Hook for subclasses to add extras to the prefill intent before it is launched.
     */
    open fun addCustomIntentExtrasForPrefillScreen(intent: Intent, searchResults: List<CoreSearchResult>, options: AddSearchResultsServiceOptions) {

    }

    /**
     * Returns without starting if the results, the status or the bound service is missing.
     * Otherwise it starts the service, then shows the progress dialog, whose cancel listener holds
     * that service.
     */
    private fun startAdding(searchResults: List<CoreSearchResult>?, status: CollectionStatus?, options: AddSearchResultsServiceOptions?, prefillData: PrefillData?) {
        val searchResults = searchResults ?: return
        val status = status ?: return
        val service = mAddSearchResultsService ?: return

        // The media setting must be on the service before startWithSearchResults reads the
        // results.
        service.forceMedia = appConstants.shouldTakeMediaIdIntoAccountWhenAdding()

        service.startWithSearchResults(searchResults, status, options, prefillData)

        // Example: 4 results give a maximum of 4 and the message uses the collectible name for a
        // count of 4.
        val max = determineMaxProgress(searchResults, options)

        val dialog = DeterminateProgressDialogFragment.newInstance(
            "Add From Core",
            "Adding ${getCollectibleNameForCount(max)} to your database",
            "",
            max,
            true,
            StartAddingCancelListener(service)
        )
        // Stored before showing so that updateBackCallback and the progress updates see the
        // running add.
        mProgressDialogFragment = dialog
        dialog.showSafely(supportFragmentManager, "tagjeer")
        updateBackCallback()
    }

    /**
     * The options are ignored; the maximum is the number of results.
     */
    fun determineMaxProgress(searchResults: List<CoreSearchResult>, options: AddSearchResultsServiceOptions?): Int {
        return searchResults.size
    }

    /**
     * Sums each result's count. Example: results needing 1 and 3 collectibles give 4.
     */
    open fun getNumberOfCollectiblesToAdd(searchResults: List<CoreSearchResult>, options: AddSearchResultsServiceOptions): Int {
        var numberOfCollectibles = 0
        for (searchResult in searchResults) {
            numberOfCollectibles += searchResult.numberOfCollectiblesToAdd
        }
        return numberOfCollectibles
    }

    abstract fun addResultsToIntent(intent: Intent)

    /**
     * Builds a fresh intent each time and lets the subclass add its extras. Because setResult is
     * called after each add, the result is current whenever the activity finishes, with 424 used
     * as the result code.
     */
    fun recordResults() {
        val intent = Intent()

        if (mLastAddedID != -1) {
            intent.putExtra(ACTIVITY_RESULT_LASTADDEDID, mLastAddedID)
        }

        addResultsToIntent(intent)

        setResult(ACTIVITY_REQUEST_CODE, intent)
    }

    open fun onNavigationItemSelected(itemPosition: Int, itemId: Long): Boolean {
        return false
    }

    override fun onTagDiscovered(tag: Tag?) {
        Log.d("Taggerino", "piem")
    }

    /**
     * The home button hides the keyboard and runs the same unsaved-barcode check as back, but it
     * finishes directly instead of going through the dispatcher.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Hide the keyboard before leaving
            val contentView = findViewById<View>(android.R.id.content)!!
            inputMethodManager.hideSoftInputFromWindow(contentView.windowToken, 0)

            val unsavedCount = currentAddTab.numberOfUnsavedBarcodeResults
            if (unsavedCount > 0 && prefs.getShowUnsavedBarcodeResultDialog()) {
                showUnsavedBarcodesDialog(unsavedCount)
            } else {
                finish()
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // Counts a successful add session only when finishing, something was added and the licence
        // has purchases.
        if (isFinishing && mDidAdd && iapHelper.license.hasPurchases()) {
            prefs.incrementNumberOfSuccessfulAddSessions()
        }

        if (isFinishing && mDidAdd) {
            val currentFocus = currentFocus
            if (currentFocus != null) {
                // close keyboard
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
        }
    }

    /**
     * Hook that receives the service's added collectibles once a run finishes.
     */
    open fun didAddCollectibles(addedCollectibles: List<Collectible>) {}
    override fun addSearchResultsServiceDidStart(service: AddSearchResultsService, phaseCount: Int) {}

    /**
     * Runs the check with runBlocking on the calling thread. A licence outside free mode always
     * allows the next result. In free mode, both numbers are compared as Long: a limit of 100 with
     * 99 stored allows it, and 100 stored stops it.
     */
    override fun addSearchResultsServiceCanAddNextResult(): Boolean {
        var canAddNextSearchResult = false

        runBlocking {
            val license = iapHelper.license
            if (!license.isInFreeMode) {
                canAddNextSearchResult = true
                return@runBlocking
            }

            val freeModeCollectiblesLimit = appConstants.freeModeMaxCollectibles
            val database = database.helper
            val totalNumberOfCollectibles = database.getTotalNumberOfCollectibles()

            canAddNextSearchResult = totalNumberOfCollectibles.toLong() < freeModeCollectiblesLimit.toLong()
        }

        return canAddNextSearchResult
    }

    override fun addSearchResultsService(service: AddSearchResultsService, percentCompleted: Int, statusMessage: String) {
        // Progress that arrives with no dialog on screen is dropped.
        val progressDialog = mProgressDialogFragment ?: return

        progressDialog.setProgress(percentCompleted)
        progressDialog.setMessage(statusMessage)
    }

    override fun addSearchResultsServiceShouldPresentFragment(service: AddSearchResultsService, dialogFragment: DialogFragment) {
        // Dialogs that the service asks for are dropped once the state is saved.
        if (supportFragmentManager.isStateSaved) return
        dialogFragment.showSafely(supportFragmentManager, "dialogje")
    }

    override fun addSearchResultsServiceDidFinish(service: AddSearchResultsService, result: AddResult) {
        // Closing the dialog and clearing the field first lets updateBackCallback stop
        // intercepting back.
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment!!.dismissAllowingStateLoss()
        }
        mProgressDialogFragment = null
        updateBackCallback()

        didAddCollectibles(service.addedCollectibles)

        currentAddTab.activityAddedSearchResults(service.processedSearchResults)

        // Errors other than DB_LIMIT open an error dialog. A DB_LIMIT error, like a success, only
        // shows a snackbar when it has a message.
        if (result.isError && result.resultCode != AddResultCode.DB_LIMIT) {
            // Show error
            val dialogFragment = ThreeButtonDialogFragment.newInstance("Error", result.message)
            dialogFragment.showSafely(supportFragmentManager, "errrroorr")
        } else if (!TextUtils.isEmpty(result.message)) {
            // Show message
            CLZSnackBar.showSnackBar(this, result.message, Snackbar.LENGTH_LONG)
        }

        // The result intent is rewritten with the service's last added id.
        mLastAddedID = service.lastAddedCollectibleID
        recordResults()
        // A null list of added collectibles counts as empty and leaves the session flag unchanged.
        if ((service.addedCollectibles ?: emptyList()).isNotEmpty()) {
            mDidAdd = true
        }

        // Refreshes the banner count whether or not free mode is on.
        updateFreeModeNumberOfCollectibles()

        val addActionForAnalytics = currentAddTab.addActionForAnalytics
        AnalyticsHelper.logEvent(addActionForAnalytics, null)

        // The tab is unblocked and returned to its searchable state so that scanning can resume.
        val addTab = currentAddTab
        addTab.setBlockScanning(false)
        addTab.navigateToSearchable()

        currentAddTab.clearSearchAndFocusKeyboard()
    }

    private fun updateFreeModeNumberOfCollectibles() {
        // Runs on lifecycleScope, so it is cancelled when the activity is destroyed. The remaining
        // count is floored at 0: a limit of 100 with 120 stored shows 0.
        lifecycleScope.launch {
            val freeModeCollectiblesLimit = appConstants.freeModeMaxCollectibles

            val database = database.helper
            val totalNumberOfCollectibles = database.getTotalNumberOfCollectibles()
            val numberOfCollectibles = max(freeModeCollectiblesLimit.toLong() - totalNumberOfCollectibles.toLong(), 0L).toInt()

            var collectiblesLeftText = "Free trial / $numberOfCollectibles ${appConstants.collNameLowerCaseForCount(numberOfCollectibles)} left"
            val spannableString = SpannableStringBuilder(collectiblesLeftText)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

            freeModeCollectiblesLeftTextView.text = spannableString
        }
    }

    /**
     * Generic user errors send the user to the purchase activity.
     */
    internal val mOnInvalidUserErrorListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            val klazz = appConstants.iapActivityClass
            val intent = Intent(this@AddAutoActivity, klazz)
            startActivity(intent)
        }
    }

    /**
     * Rights errors also send the user to the purchase activity.
     */
    internal val mOnInvalidRightsErrorListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            val klazz = appConstants.iapActivityClass
            val intent = Intent(this@AddAutoActivity, klazz)
            startActivity(intent)
        }
    }

    /**
     * Login errors open the account dialog, wired to the activity's account listener.
     */
    internal val mOnInvalidLoginErrorListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            val accountDialog = AccountDialogFragment()
            accountDialog.setAccountDialogFragmentListener(mAccountDialogFragmentListener)
            accountDialog.showSafely(supportFragmentManager, "FRAGMENT_TAG_ACCOUNT_DIALOG")
        }
    }


    companion object {

        const val INTENT_EXTRA_FORCE_OPEN_TAB_INDEX = "INTENT_EXTRA_FORCE_OPEN_TAB_INDEX"
        const val INTENT_EXTRA_INT_ADDINDEX = "INTENT_EXTRA_INT_ADDINDEX"
        const val INTENT_EXTRA_INSTASEARCH_TITLE = "INTENT_EXTRA_INSTASEARCH_TITLE"
        const val INTENT_EXTRA_INSTASEARCH_ID = "INTENT_EXTRA_INSTASEARCH_ID"

        /**
         * Passed as the result code in recordResults' setResult call.
         */
        const val ACTIVITY_REQUEST_CODE = 424
        const val ACTIVITY_RESULT_SNACKBARMESSAGE = "ACTIVITY_RESULT_SNACKBARMESSAGE"

        const val ACTIVITY_RESULT_LASTADDEDID = "ACTIVITY_RESULT_LASTADDEDID"

        /**
         * Request code for the prefill screen, matched in onActivityResult.
         */
        private const val REQUEST_CODE_PREFILL_ACTIVITY = 65

        private const val INSTANCE_STATE_DIDADD = "INSTANCE_STATE_DIDADD"
        private const val INSTANCE_STATE_DIDSEARCH = "INSTANCE_STATE_DIDSEARCH"

        private const val FRAGMENT_TAG_ONBOARDING = "FRAGMENT_TAG_ONBOARDING"
        private const val FRAGMENT_TAG_PROGRESS = "FRAGMENT_TAG_PROGRESS"
        private const val FRAGMENT_TAG_AFTER_ADDING = "FRAGMENT_TAG_AFTER_ADDING"
        private const val FRAGMENT_TAG_UNSAVED_CHANGES = "FRAGMENT_TAG_UNSAVED_CHANGES"
        private const val FRAGMENT_TAG_QUICK_FILL = "FRAGMENT_TAG_QUICK_FILL"
        private const val FRAGMENT_TAG_NO_SUBSCRIPTION = "FRAGMENT_TAG_NO_SUBSCRIPTION"
        private const val FRAGMENT_TAG_INVALID_LOGIN_ERROR = "FRAGMENT_TAG_INVALID_LOGIN_ERROR"
        private const val FRAGMENT_TAG_INVALID_USER_ERROR = "FRAGMENT_TAG_INVALID_USER_ERROR"
        private const val FRAGMENT_TAG_INVALID_RIGHTS = "FRAGMENT_TAG_INVALID_RIGHTS"
    }

}
