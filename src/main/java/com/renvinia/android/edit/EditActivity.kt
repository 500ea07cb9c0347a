/*
 * Hosts a tabbed editor that either edits an existing collectible picked from a list of ids or
 * adds a new one by hand, with the subclass supplying the edit tabs. On creation the activity
 * copies its launch extras into a view model that keeps state across recreation, then loads the
 * collectible once and builds the tabs after the pager is laid out. Tabs report field changes
 * through the shared listener, and the tab list is rebuilt and pushed to the pager adapter.
 * Saving, moving to the previous or next collectible, and deleting all run in the lifecycle scope
 * and finish by storing an activity result. The Contract class turns typed input into the launch
 * intent and reads the result back.
 */
package com.renvinia.android.edit

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.add.PrefillData
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.fragment.DirectExportNoSyncDialog
import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.fragment.OldProgressDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerFragment
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerFragment
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.getShowUdfTabInEditScreen
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import java.io.Serializable
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Subclasses supply the tabs and post-processing. This class owns navigation, save, delete, the
 * back handling and the activity result. The activity also acts as the button listener for the
 * add-manually cancel dialog.
 */
abstract class EditActivity : RoboORMSherlockActivity(), ThreeButtonDialogFragment.OnButtonClickListener, OldProgressDialogFragment.OnCancelListener {
    /**
     * Keeps the mode, the id list, the position and the flags that must outlive a configuration
     * change. The fields below hold views and the current object, which are rebuilt on each
     * creation.
     */
    open val viewModel: EditViewModel by viewModels()
    lateinit var viewPager: ViewPager
    lateinit var adapter: Adaptor
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var tabLayout: TabLayout
    /**
     * The tabs now shown in the pager, in pager order. It is empty until the posted load in
     * onCreate fills it, and it is replaced whenever a field change calls
     * getEditFragmentsForCurrentData.
     */
    var currentEditTabs: List<EditBaseFragment> = emptyList()
    /**
     * The collectible being edited. It stays null in add mode, or when the index is past the end
     * of the id list, so the save and load helpers return early.
     */
    var currentCollectible: Collectible? = null
    private var appBarLayout: AppBarLayout? = null
    private lateinit var toolbar: Toolbar
    @JvmField
    val database: Database = CLZApplication.instance.database
    @JvmField
    val appConstants: AppConstants = CLZApplication.instance.appConstants
    @JvmField
    val prefs: Prefs = CLZApplication.instance.prefs
    private val iapHelper: IapHelper = CLZApplication.instance.iapHelper
    private var unsavedChangesDialog: ThreeButtonDialogFragment? = null
    /**
     * Handles the edit-mode dialog. Save checks canSave first and keeps the screen open with a
     * message if a tab refuses. Discard writes the result without saving and finishes. The third
     * button only closes the dialog.
     */
    private val unsavedOnButtonClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            if (!canSave()) {
                fragment.dismiss()
                CLZSnackBar.showSnackBar(this@EditActivity, cantSaveMessage(), 0)
                return
            }
            lifecycleScope.launch { saveUnsavedEditsAndFinish() }
        }

        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {
            saveActivityResult()
            finish()
        }

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {
            fragment.dismiss()
        }
    }
    /**
     * Back presses are resolved in this order: the current tab's own back stack, then the
     * activity's fragment back stack, then an unsaved-changes prompt for the current mode, and
     * finally the default behaviour.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The isNotEmpty check must come first, because currentEditTab indexes the list with
            // the pager position.
            if (currentEditTabs.isNotEmpty() && currentEditTab().canPopBackStack()) {
                currentEditTab().popBackStack()
            } else {
                updateActionbarTitle()
                // The callback is switched off for the nested dispatch so the default handler pops
                // the fragment instead of re-entering this method. It is then switched back on for
                // the next press.
                if (supportFragmentManager.backStackEntryCount >= 1) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                } else if (viewModel.editMode == EditMode.EDIT && hasUnsavedChanges()) {
                    // hasUnsavedChanges also runs validateInputs on every tab before it compares
                    // fields.
                    unsavedChangesDialog = ThreeButtonDialogFragment.newInstance("Unsaved changes", "You have unsaved changes, what would you like to do?", "Save Changes", "Cancel", "Discard Changes", unsavedOnButtonClickListener)
                    unsavedChangesDialog?.show(supportFragmentManager, FRAGMENT_TAG_UNSAVED)
                } else if (viewModel.editMode == EditMode.ADD_MANUALLY && hasUnsavedAddManuallyChanges()) {
                    // This dialog reports to the activity's own button handlers, not to
                    // unsavedOnButtonClickListener. A positive click there re-dispatches back with
                    // the callback off, so the screen closes without saving.
                    unsavedChangesDialog = ThreeButtonDialogFragment.newInstance("Unsaved changes", "You haven't added this " + appConstants.collNameLowerCaseForCount(1) + " yet. Are you sure you want to cancel adding this " + appConstants.collNameLowerCaseForCount(1) + "?", "Yes", null, "No", this@EditActivity)
                    unsavedChangesDialog?.show(supportFragmentManager, FRAGMENT_TAG_UNSAVED)
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }
    }

    /**
     * Same scan as hasUnsavedChanges but without validating first. It returns true at the first
     * tab with any modified field and logs only that tab's field names.
     */
    private fun hasUnsavedAddManuallyChanges(): Boolean {
        for (fragment in currentEditTabs) {
            val modifiedFieldNames = fragment.getModifiedFieldNames()
            if (!modifiedFieldNames.isEmpty()) {
                for (fieldname in modifiedFieldNames) {
                    Log.d("Modified", fieldname)
                }
                return true
            }
        }
        return false
    }

    /**
     * After 500 ms this sets optionsMenuEnabled to true and invalidates the menu, so
     * onCreateOptionsMenu rebuilds the prev, next and save items.
     */
    fun temporarilyDisableMenu() {
        Handler().postDelayed({
            viewModel.optionsMenuEnabled = true
            supportInvalidateOptionsMenu()
        }, 500)
    }

    /**
     * Every tab shares one listener. Through it the activity relays field changes between tabs and
     * handles progress, app-bar and picker requests.
     */
    val editFragmentListener: EditBaseFragment.EditFragmentListener = object : EditBaseFragment.EditFragmentListener {
        override fun didChangeValueForField(fragment: EditBaseFragment, fieldName: String) {
            // The other tabs are copied into a separate list first. The sending tab is not told
            // about its own change.
            val otherFragments: MutableList<EditBaseFragment> = ArrayList()
            for (f in currentEditTabs) {
                if (f != fragment) {
                    otherFragments.add(f)
                }
            }
            for (f in otherFragments) {
                f.otherFragmentDidChangeValueForField(fragment, fieldName)
            }
            // A changed value can add or remove tabs. The list is rebuilt from the current tabs
            // and handed to the adapter, which decides which pages move or go.
            currentEditTabs = getEditFragmentsForCurrentData(currentEditTabs)
            // notify the adapter that our fragments have changed!
            adapter.setNewEditTabs(currentEditTabs)
            equalizeTabWidths(tabLayout)
        }

        override fun shouldShowIndeterminateProgress() {
            showIndeterminateLoadingDialog()
        }

        override fun shouldHideIndeterminateProgress() {
            hideIndeterminateLoadingDialog()
        }

        override fun setExpandAppBar(expand: Boolean) {
            appBarLayout?.setExpanded(expand, true)
        }

        // For picker requests the activity only clears focus and hides the keyboard. The fragment
        // and tag are not used here.
        override fun requestPushMultipleValueFragment(fragment: MultipleLookUpItemPickerFragment, tag: String) {
            clearFocusAndDismissKeyboard()
        }

        override fun requestPushSingleLookUpItemPickerFragment(fragment: SingleLookUpItemPickerFragment, tag: String) {
            clearFocusAndDismissKeyboard()
        }

        // The detail fragment is shown as a dialog through showAsDialogOnLarge, which skips it
        // when the fragment manager's state is already saved.
        override fun requestPushPickItemDetailFromBottom(fragment: ManagePickListDetailFragment, tag: String) {
            clearFocusAndDismissKeyboard()
            showAsDialogOnLarge(fragment, tag, R.id.fragment_root)
        }
    }

    /**
     * Runs inside a coroutine before every save path: the save item, the prev and next items, and
     * the add-manually save.
     */
    abstract suspend fun performAsyncPostProcessing()
    /**
     * getEditFragmentsForCurrentData drives the pager. getAllEditFragments is the set that
     * loadCollectibleInEditFragment fills, so it must include every tab that may appear.
     */
    abstract fun getEditFragmentsForCollectible(collectible: Collectible): List<EditBaseFragment>
    abstract fun getPrefillData(): PrefillData?
    abstract fun getEditFragmentsForCurrentData(currentData: List<EditBaseFragment>): List<EditBaseFragment>
    abstract fun getAllEditFragments(): List<EditBaseFragment>
    abstract fun getEditFragmentsForAddIndex(editOptionIndex: Int): List<EditBaseFragment>
    /**
     * Precondition: the pager's current item must be a valid index into currentEditTabs, or the
     * list access throws.
     */
    private fun currentEditTab(): EditBaseFragment {
        return currentEditTabs[viewPager.currentItem]
    }

    /**
     * Hides the soft keyboard for whichever view holds focus, then moves focus to the coordinator
     * layout so no field stays focused.
     */
    fun clearFocusAndDismissKeyboard() {
        if (coordinatorLayout.findFocus() != null) {
            val view = coordinatorLayout.findFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        coordinatorLayout.requestFocus()
    }

    private fun updateTitle(newTabTitle: String) {}

    /**
     * Validates every tab first, so the comparison covers cleaned-up input. It returns true as
     * soon as one tab reports any modified field name.
     */
    private fun hasUnsavedChanges(): Boolean {
        validateInputs()
        for (fragment in currentEditTabs) {
            val modifiedFieldNames = fragment.getModifiedFieldNames()
            if (!modifiedFieldNames.isEmpty()) {
                for (fieldname in modifiedFieldNames) {
                    Log.d("Modified", fieldname)
                }
                return true
            }
        }
        return false
    }

    private fun validateInputs() {
        for (fragment in currentEditTabs) {
            fragment.validateInputs()
        }
    }

    /**
     * True only if every tab agrees. An empty tab list counts as savable.
     */
    private fun canSave(): Boolean {
        for (fragment in currentEditTabs) {
            if (!fragment.canSave()) return false
        }
        return true
    }

    /**
     * Collects the messages of all tabs in tab order and returns the first one. It returns null
     * when no tab gives a message.
     */
    private fun cantSaveMessage(): String? {
        val messages: MutableList<String?> = ArrayList()
        for (fragment in currentEditTabs) {
            messages.addAll(fragment.getCantSaveMessages())
        }
        return messages.firstOrNull()
    }

    override fun onProgressFragmentCancel(fragment: OldProgressDialogFragment) {
        // cancelling is ignored here
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the page listeners added in onCreate from the pager.
        viewPager.clearOnPageChangeListeners()
    }

    override fun onAttachedToWindow() {
        resizeWindow()
        super.onAttachedToWindow()
    }

    /**
     * Runs only on large layouts, where the activity is sized as a floating window instead of
     * filling the screen.
     */
    private fun resizeWindow() {
        if (resources.getBoolean(R.bool.large_layout)) {
            val maxWidth = CLZUtils.convertDpToPixel(800)
            val metrics = resources.displayMetrics
            val screenWidth = metrics.widthPixels
            val screenHeight = metrics.heightPixels
            // The integer maths multiplies before dividing, so 1081 px gives 102695 / 100 = 1026.
            // The height works the same way, with 2000 px giving 1800.
            var width = 95 * screenWidth / 100 // 1000px screen -> 950 size
            val height = 90 * screenHeight / 100
            // The width is capped at 800 dp in pixels. The height has no cap.
            if (width > maxWidth) {
                width = maxWidth
            }
            window.setLayout(width, height)
        }
    }

    /**
     * After a rotation or resize, the window size and the tab placement are recomputed for the new
     * width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resizeWindow()
        updateTabLayoutPosition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is set before super.onCreate. The root then gets the system bar space back
        // as padding in applyInsets.
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        super.onCreate(savedInstanceState)
        // Touches outside the floating large-layout window do not close the editor.
        setFinishOnTouchOutside(false)
        // Only small layouts are locked to portrait. Large layouts follow the device.
        if (!resources.getBoolean(R.bool.large_layout)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Registering the callback with this activity as owner ties it to the lifecycle. It is
        // removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        setContentView(R.layout.activity_edit)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)!!
        toolbar = findViewById(R.id.toolbar)!!
        tabLayout = findViewById(R.id.tabLayout)!!
        viewPager = findViewById(R.id.viewPager)!!
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        appBarLayout = findViewById(R.id.appBarLayout)
        updateTabLayoutPosition()
        // The launch extras are read only on a fresh start. After recreation the view model
        // already holds these values and the intent is ignored.
        if (savedInstanceState == null) {
            viewModel.collectibleIndex = intent.getIntExtra(EXTRA_COLLECTIBLE_INDEX, -1)
            viewModel.collectibleIDS = intent.getIntArrayExtra(EXTRA_COLLECTIBLEID_ARRAY) ?: IntArray(0)
            // The intent's copy of the ids is overwritten with an empty array, which leaves the
            // view model as the only holder of the list.
            intent.putExtra(EXTRA_COLLECTIBLEID_ARRAY, IntArray(0))

            // A missing or wrongly typed mode becomes null through the safe cast and stops
            // creation with an exception.
            val editMode = intent.getSerializableExtra(INTENT_EXTRA_EDIT_MODE) as? EditMode

            if (editMode != null) {
                viewModel.editMode = editMode
            } else {
                throw IllegalStateException("Edit screen needs an edit mode!")
            }

            // A missing option index defaults to 0. A missing prefill stays null.
            viewModel.addOptionIndex = intent.getIntExtra(INTENT_EXTRA_ADD_OPTION_INDEX, 0)
            viewModel.editPrefillValues = intent.getSerializableExtra(INTENT_EXTRA_PREFILL) as? EditPrefillValues
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                clearFocusAndDismissKeyboard()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // With the limit this high, every page stays attached, so fields on hidden tabs keep their
        // views and values.
        viewPager.offscreenPageLimit = 999 // keep all around
        viewPager.currentItem = 0
        // The adapter starts with no tabs and shows zero pages until the posted load below calls
        // setNewEditTabs.
        adapter = Adaptor() // no data yet!
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        // Tells the tab being left and the tab being entered about the switch, and records the
        // position in the view model.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Starts at 0 to match viewPager.currentItem set above, so the first tab is never sent
            // an inactive call on its first selection.
            var currentPosition = 0
            override fun onPageSelected(position: Int) {
                // Ignores positions outside the current tab list, which can happen while the list
                // is being replaced.
                if (position < 0 || position >= currentEditTabs.size) {
                    return
                }
                // Reselecting the same page skips the inactive and active calls but still
                // relayouts and stores the index.
                if (currentPosition != position) {
                    currentEditTabs[currentPosition].editFragmentWillBecomeInactive()
                    currentPosition = position
                    currentEditTabs[currentPosition].editFragmentWillBecomeActive()
                }
                currentEditTabs[position].view?.requestLayout()
                viewModel.viewPagerIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Focus is cleared as soon as a drag starts, so no text field keeps focus on a
                // page that is moving away.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    val root = findViewById<View>(android.R.id.content)
                    if (root != null) {
                        val v = root.findFocus()
                        v?.clearFocus()
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        val linearLayout = findViewById<LinearLayout>(R.id.backgroundLinearLayout)!!
        val rootView = findViewById<View>(R.id.coordinatorLayout)!!
        // Returns the insets unchanged, so child views still receive them after the padding is
        // applied.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v: View, windowInsets: WindowInsetsCompat ->
            applyInsets(linearLayout, v, windowInsets)
            windowInsets
        }
        // Posting waits until the pager is attached, then does the database work in the lifecycle
        // scope.
        viewPager.post {
            lifecycleScope.launch {
                // didLoadInitially is set only after the load, so the collectible and the tab
                // values are loaded once per editing session. Recreation skips this and keeps the
                // fragments' state.
                if (!viewModel.didLoadInitially) {
                    // The Custom Fields tab shows once a custom field exists, or when the setting asks for it.
                    viewModel.shouldShowEditUdfFragment = prefs.getShowUdfTabInEditScreen() || database.helper.getUdfDefinitions().isNotEmpty()
                    currentCollectible = fetchCollectibleFromDatabase()
                    loadCollectibleInEditFragment()
                    viewModel.didLoadInitially = true
                }
                updateActionbarTitle()
                updateTabLayoutPosition()
                // The tabs are rebuilt on every creation, because currentEditTabs starts empty in
                // a new activity instance.
                currentEditTabs = getEditFragmentsForCurrentData(currentEditTabs)
                adapter.setNewEditTabs(currentEditTabs)
                adapter.notifyDataSetChanged()
                equalizeTabWidths(tabLayout)
                // Returns to the tab recorded in onPageSelected without a scroll animation.
                viewPager.setCurrentItem(viewModel.viewPagerIndex, false)
                supportInvalidateOptionsMenu()
            }
        }
    }

    /**
     * Keeps the existing left and right padding. The top inset goes on the root and the bottom
     * inset on the background layout.
     */
    private fun applyInsets(linearLayout: LinearLayout, v: View, windowInsets: WindowInsetsCompat) {
        // status, navigation and caption bars, IME, display cutout and system overlays
        val insets = windowInsets.getInsets(655)
        v.setPadding(v.paddingLeft, insets.top, v.paddingRight, v.paddingBottom)
        linearLayout.setPadding(linearLayout.paddingLeft, linearLayout.paddingTop, linearLayout.paddingRight, insets.bottom)
    }

    fun equalizeTabWidths(layout: TabLayout) {}

    /**
     * Can be called again and again from onCreate, from the posted load and from configuration
     * changes. The identity checks make a call with no layout change do nothing.
     */
    private fun updateTabLayoutPosition() {
        // Example: a width of 800 dp puts the tabs in the toolbar, while 600 dp or exactly 720 dp
        // keeps them in the app bar.
        val useTabletPosition = resources.configuration.screenWidthDp > 720
        val parent = tabLayout.parent
        var parentViewGroup: ViewGroup? = null
        if (parent is ViewGroup) {
            parentViewGroup = parent
        }
        if (useTabletPosition) {
            if (parentViewGroup !== toolbar) {
                // A view can have only one parent, so the tabs are detached before being added
                // elsewhere. addView would throw otherwise.
                parentViewGroup?.removeView(tabLayout)
                val layoutParams = Toolbar.LayoutParams(CLZUtils.convertDpToPixel(32))
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                tabLayout.layoutParams = layoutParams
                toolbar.addView(tabLayout)
            }
        } else {
            // When the layout has no app bar, the tabs stay where they are on narrow screens.
            if (parentViewGroup !== appBarLayout && appBarLayout != null) {
                parentViewGroup?.removeView(tabLayout)
                val layoutParams = AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, CLZUtils.convertDpToPixel(32))
                layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                tabLayout.layoutParams = layoutParams
                // Index 1 places the tabs right after the app bar's first child, at 32 dp high
                // with a 2 dp bottom margin.
                appBarLayout!!.addView(tabLayout, 1)
            }
        }
    }

    /**
     * Edit mode shows navigation, save and delete. Add mode shows the add-manually menu. Any other
     * mode adds no items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (viewModel.editMode == EditMode.EDIT) {
            menuInflater.inflate(R.menu.menu_edit, menu)
            val prevItem = menu.findItem(R.id.edit_menu_prev)
            val nextItem = menu.findItem(R.id.edit_menu_next)
            val saveItem = menu.findItem(R.id.edit_menu_save)

            // Only support jumping around collectibles in "edit mode"
            // In add mode, you can just use the back button
            setEnabled(prevItem, viewModel.optionsMenuEnabled && viewModel.collectibleIndex > 0)
            // Example: with 3 ids, index 0 disables prev and index 2 disables next. With no ids
            // the limit is -1, so next is off.
            setEnabled(nextItem, viewModel.optionsMenuEnabled && viewModel.collectibleIndex < viewModel.collectibleIDS.size - 1)
            setEnabled(saveItem, viewModel.optionsMenuEnabled)
        } else if (viewModel.editMode == EditMode.ADD_MANUALLY) {
            menuInflater.inflate(R.menu.add_manually, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns null when the index is past the end of the ids, for example in add mode with an
     * empty list. A negative index is not checked and would throw.
     */
    internal suspend fun fetchCollectibleFromDatabase(): Collectible? {
        if (viewModel.collectibleIndex < viewModel.collectibleIDS.size) {
            return database.helper.getCollectible(viewModel.collectibleIDS[viewModel.collectibleIndex])
        }
        return null
    }

    open fun getNameForCollectible(collObj: Collectible): String {
        return appConstants.collectibleName
    }

    /**
     * Edit mode needs a loaded collectible before the subtitle is set. Otherwise the title is left
     * as it is.
     */
    fun updateActionbarTitle() {
        if (viewModel.editMode == EditMode.EDIT && currentCollectible != null) {
            if (supportActionBar != null) {
                supportActionBar!!.title = null
            }
            if (supportActionBar != null) {
                supportActionBar!!.subtitle = "Edit " + getNameForCollectible(currentCollectible!!)
            }
        } else if (viewModel.editMode == EditMode.ADD_MANUALLY) {
            if (supportActionBar != null) {
                supportActionBar!!.title = null
            }
            if (supportActionBar != null) {
                supportActionBar!!.subtitle = "Add manually"
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up goes through the dispatcher, so it gets the same unsaved-changes handling as the back
        // button.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        // Returns at once. The result is stored inside the coroutine after saving, just before
        // finish.
        if (item.itemId == R.id.edit_menu_save) {
            if (canSave()) {
                lifecycleScope.launch {
                    performAsyncPostProcessing()
                    saveCurrentEdits()
                    viewModel.hasSavedChanges = true
                    saveActivityResult()
                    AnalyticsHelper.logEvent("edit_single", null)
                    finish()
                }
                return true
            } else {
                CLZSnackBar.showSnackBar(this, cantSaveMessage(), 0)
                return true
            }
        }
        if (item.itemId == R.id.edit_menu_prev) {
            if (canSave()) {
                // Prev and next save only when a tab reports changes. Otherwise they move straight
                // on without writing.
                if (hasUnsavedChanges()) {
                    lifecycleScope.launch {
                        performAsyncPostProcessing()
                        saveCurrentEdits()
                        viewModel.hasSavedChanges = true
                        saveActivityResult()
                        showPreviousCollectible()
                        AnalyticsHelper.logEvent("edit_single", null)
                    }
                } else {
                    showPreviousCollectible()
                }
                return true
            } else {
                CLZSnackBar.showSnackBar(this, cantSaveMessage(), 0)
                return true
            }
        } else if (item.itemId == R.id.edit_menu_next) {
            if (canSave()) {
                if (hasUnsavedChanges()) {
                    lifecycleScope.launch {
                        performAsyncPostProcessing()
                        saveCurrentEdits()
                        viewModel.hasSavedChanges = true
                        saveActivityResult()
                        showNextCollectible()
                        AnalyticsHelper.logEvent("edit_single", null)
                    }
                } else {
                    showNextCollectible()
                }
                return true
            } else {
                CLZSnackBar.showSnackBar(this, cantSaveMessage(), 0)
                return true
            }
        } else if (item.itemId == R.id.edit_menu_delete) {
            val item = appConstants.collectibleName.lowercase(Locale.ROOT)
            // The dialog's positive button deletes through deleteOnButtonClickListener. Its other
            // buttons do nothing beyond the dialog's own behaviour.
            val fragment = ThreeButtonDialogFragment.newInstance(null, "Are you sure you want to remove this $item?", "Remove", "Cancel", null, deleteOnButtonClickListener)
            fragment.show(supportFragmentManager, FRAGMENT_TAG_DELETE)
            return true
        } else if (item.itemId == R.id.add_manually_save) {
            if (canSave()) {
                // The license is read on the main thread before the coroutine starts, then passed
                // to addCollectibleManually.
                val license = iapHelper.license
                lifecycleScope.launch {
                    this@EditActivity.performAsyncPostProcessing()
                    addCollectibleManually(license)
                }
            } else {
                CLZSnackBar.showSnackBar(this, cantSaveMessage(), 0)
            }
        }
        // Only the add-manually save and unhandled items reach this line. The branches above
        // return early.
        saveActivityResult()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps the current tab index so the next collectible can open on the same tab.
     */
    private fun showNextCollectible() {
        val pagerIndex = viewPager.currentItem
        viewModel.collectibleIndex += 1
        // Clamps at the last id. For example, with 3 ids at index 2 the index stays 2.
        if (viewModel.collectibleIndex >= viewModel.collectibleIDS.size) {
            viewModel.collectibleIndex = viewModel.collectibleIDS.size - 1
        }
        // The menu is disabled until re-enabled, so prev, next and save cannot be pressed during
        // the load.
        viewModel.optionsMenuEnabled = false
        supportInvalidateOptionsMenu()
        lifecycleScope.launch { loadNextCollectible(pagerIndex) }
    }

    private fun showPreviousCollectible() {
        val pagerIndex = viewPager.currentItem
        viewModel.collectibleIndex -= 1
        // Clamps at the first id, so index 0 stays 0.
        if (viewModel.collectibleIndex < 0) {
            viewModel.collectibleIndex = 0
        }
        viewModel.optionsMenuEnabled = false
        supportInvalidateOptionsMenu()
        lifecycleScope.launch { loadPreviousCollectible(pagerIndex) }
    }

    private val deleteOnButtonClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            // Precondition: the index must point into the id list, or this access throws. The id
            // is read before the coroutine starts.
            val collectibleId = viewModel.collectibleIDS[viewModel.collectibleIndex]
            // Set before saveActivityResult so the stored result already reports the deletion,
            // even if the coroutine does not finish.
            viewModel.didDelete = true
            saveActivityResult()
            lifecycleScope.launch { deleteCollectibleAndFinish(collectibleId) }
        }

        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {}
        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {}
    }

    override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {}
    /**
     * Used only by the add-manually cancel dialog. Disabling the callback lets the re-dispatched
     * back press reach the default handling and close the screen.
     */
    override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
        if (fragment === unsavedChangesDialog) {
            unsavedChangesDialog = null
            backPressedCallback.isEnabled = false
            onBackPressedDispatcher.onBackPressed()
            backPressedCallback.isEnabled = true
        }
    }

    /**
     * Only forgets the dialog reference. The screen stays open.
     */
    override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {
        if (fragment === unsavedChangesDialog) {
            unsavedChangesDialog = null
        }
    }

    /**
     * Validates first, then has every shown tab write into the same object. Duplicate fields are
     * synced only after all tabs have written, then the object is marked dirty and stored. Nothing
     * happens without a collectible.
     */
    suspend fun saveCurrentEdits() {
        validateInputs()
        val currentCollectible = currentCollectible ?: return
        for (fragment in currentEditTabs) {
            fragment.saveToCollectible(currentCollectible)
        }
        currentCollectible.syncDuplicateFields()
        currentCollectible.setDirty(true)
        database.helper.saveCollectibleChanges(currentCollectible)
    }

    fun showAsDialogOnLarge(fragment: RoboORMSherlockDialogFragment, tag: String?, contentViewId: Int) {
        // Showing a dialog fragment after the state is saved would throw, so the request is
        // dropped in that case.
        if (!supportFragmentManager.isStateSaved) {
            fragment.show(supportFragmentManager, tag)
        }
    }

    override fun onResume() {
        super.onResume()
        DirectExportNoSyncDialog().showIfNessecary(this, "derpo", prefs)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Fills every possible tab, not just the shown ones, so tabs that appear later already hold
     * the values.
     */
    fun loadCollectibleInEditFragment() {
        val currentCollectible = currentCollectible ?: return
        for (fragment in getAllEditFragments()) {
            fragment.clearViews()
            fragment.setCollectibleId(currentCollectible.id)
            fragment.loadFromCollectible(currentCollectible)
            // Runs after loadFromCollectible, so the recorded baseline is the loaded data and
            // getModifiedFieldNames reports only later edits.
            fragment.recordInitialValues()
        }
    }

    /**
     * Overwrites the pending result each time it is called. Edit mode reports saved, deleted and
     * the current id, while add mode reports the message and the last added id.
     */
    fun saveActivityResult() {
        val result = Intent()
        if (viewModel.editMode == EditMode.EDIT) {
            result.putExtra(RESULT_SAVED_CHANGES, viewModel.hasSavedChanges)
            // Precondition: the collectible index must be valid for the id list, or this access
            // throws.
            result.putExtra(RESULT_COLLECTIBLE_ID, viewModel.collectibleIDS[viewModel.collectibleIndex])
            result.putExtra(RESULT_DID_DELETE, viewModel.didDelete)
            // The request code constants double as result codes here. Contract.parseResult ignores
            // the result code and reads only the extras.
            setResult(REQUEST_CODE_EDIT_ACTIVITY, result)
        } else if (viewModel.editMode == EditMode.ADD_MANUALLY) {
            result.putExtra("ACTIVITY_RESULT_SNACKBARMESSAGE", viewModel.snackBarMessage)
            result.putExtra("ACTIVITY_RESULT_LASTADDEDID", viewModel.lastAddedCollectibleID as Serializable?)
            setResult(REQUEST_CODE_ADD_MANUALLY, result)
        }
    }

    enum class EditMode {
        EDIT, ADD_MANUALLY
    }

    /**
     * Pages are the views of tab fragments that already exist, not fragments managed by the
     * adapter. getItemPosition diffs the previous tab list against the new one.
     */
    class Adaptor : PagerAdapter() {
        private var oldEditTabs: List<EditBaseFragment> = emptyList()
        private var newEditTabs: List<EditBaseFragment> = emptyList()
        override fun startUpdate(container: ViewGroup) {
            super.startUpdate(container)
        }

        override fun getCount(): Int {
            return newEditTabs.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Matches a page to its object by comparing with the fragment's root view.
            return view === (`object` as EditBaseFragment).view
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return newEditTabs[position].tabTitle
        }

        /**
         * Precondition: the fragment's view must already exist. requireView throws when it does
         * not.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = newEditTabs[position]
            container.addView(fragment.requireView())
            return fragment
        }

        /**
         * Only removes the view from the pager. The fragment itself stays alive.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val fragment = `object` as EditBaseFragment
            container.removeView(fragment.requireView())
        }

        override fun finishUpdate(container: ViewGroup) {
            super.finishUpdate(container)
        }

        /**
         * Example: old [A, B, C] and new [A, C] give A unchanged, B POSITION_NONE so its view is
         * removed, and C moved to 1.
         */
        override fun getItemPosition(`object`: Any): Int {
            val oldPos = oldEditTabs.indexOf(`object`)
            val newPos = newEditTabs.indexOf(`object`)
            if (newPos == -1) {
                return POSITION_NONE
            }
            return if (newPos == oldPos) {
                POSITION_UNCHANGED
            } else newPos
        }

        /**
         * notifyDataSetChanged runs while oldEditTabs still holds the previous list, so
         * getItemPosition can diff against it. Only afterwards does the new list become the old
         * one.
         */
        fun setNewEditTabs(newEditTabs: List<EditBaseFragment>) {
            this.newEditTabs = newEditTabs
            notifyDataSetChanged()
            oldEditTabs = this.newEditTabs
        }
    }

    /**
     * collectibleIds is a boxed array here and is turned into an IntArray for the intent.
     */
    data class EditActivityInput(
        val editActivityClass: Class<out EditActivity>,
        val collectibleIndex: Int,
        val collectibleIds: Array<Int>,
        val editMode: EditMode,
        val editOptionIndex: Int,
        val prefillValues: EditPrefillValues,
    )

    /**
     * The extra keys match the ones onCreate reads, so activities launched through this contract
     * start with a valid mode.
     */
    class Contract : ActivityResultContract<EditActivityInput, EditActivityOutput>() {

        override fun createIntent(context: Context, input: EditActivityInput): Intent {
            val intent = Intent(context, input.editActivityClass)
            intent.putExtra(EXTRA_COLLECTIBLE_INDEX, input.collectibleIndex)
            // The IntArray form is needed because onCreate reads the ids with getIntArrayExtra.
            intent.putExtra(EXTRA_COLLECTIBLEID_ARRAY, input.collectibleIds.toIntArray())
            intent.putExtra(INTENT_EXTRA_EDIT_MODE, input.editMode)
            intent.putExtra(INTENT_EXTRA_ADD_OPTION_INDEX, input.editOptionIndex)
            intent.putExtra(INTENT_EXTRA_PREFILL, input.prefillValues as Serializable)
            return intent
        }

        /**
         * When there is no result intent, every field falls back to false, 0 or null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): EditActivityOutput {
            return EditActivityOutput(
                intent?.getBooleanExtra(RESULT_SAVED_CHANGES, false) ?: false,
                intent?.getIntExtra(RESULT_COLLECTIBLE_ID, 0) ?: 0,
                intent?.getBooleanExtra(RESULT_DID_DELETE, false) ?: false,
                intent?.getStringExtra("ACTIVITY_RESULT_SNACKBARMESSAGE"),
                intent?.getIntExtra("ACTIVITY_RESULT_LASTADDEDID", 0) ?: 0,
            )
        }

    }

    /**
     * Fields from both modes are in one value. The ones for the other mode come back as defaults.
     */
    data class EditActivityOutput(
        val hasSavedChanges: Boolean,
        val collectibleId: Int,
        val didDelete: Boolean,
        val snackBarMessage: String?,
        val lastAddedCollectibleId: Int,
    )

    /**
     * Some of these keys and codes are public because callers and subclasses use them. The two
     * dialog tags stay private.
     */
    companion object {
        const val EXTRA_COLLECTIBLE_INDEX = "EXTRA_COLLECTIBLE_INDEX"
        const val EXTRA_COLLECTIBLEID_ARRAY = "EXTRA_COLLECTIBLEID_ARRAY"
        /**
         * Passed to setResult as result codes, one per edit mode.
         */
        const val REQUEST_CODE_EDIT_ACTIVITY = 93
        const val REQUEST_CODE_ADD_MANUALLY = 45

        // activity result's
        const val RESULT_SAVED_CHANGES = "RESULT_SAVED_CHANGES"
        const val RESULT_COLLECTIBLE_ID = "RESULT_COLLECTIBLE_ID"
        const val RESULT_DID_DELETE = "RESULT_DID_DELETE"

        // all intent extra's
        // to define the edit mode
        const val INTENT_EXTRA_EDIT_MODE = "INTENT_EXTRA_EDIT_MODE"

        const val INTENT_EXTRA_ADD_OPTION_INDEX = "INTENT_EXTRA_ADD_OPTION_INDEX"
        const val INTENT_EXTRA_PREFILL = "INTENT_EXTRA_PREFILL"
        private const val FRAGMENT_TAG_UNSAVED = "FRAGMENT_TAG_UNSAVED"
        private const val FRAGMENT_TAG_DELETE = "FRAGMENT_TAG_DELETE"

        // permission for camera requests
        const val PERMISSION_REQUEST_CODE_CAMERA = 274
        const val PERMISSION_REQUEST_CODE_GALLERY = 463
        const val PERMISSION_REQUEST_READ_GALLERY = 355
        /**
         * Only this activity's menu setup uses this helper.
         */
        private fun setEnabled(item: MenuItem, enabled: Boolean) {
            if (enabled) {
                item.setEnabled(true)
            } else {
                item.setEnabled(false)
            }
        }

        const val ITEM_EDITED = 135
    }

    /**
     * Every property is delegated to the SavedStateHandle with the default shown. onCreate relies
     * on this to skip the intent and the initial load after recreation.
     */
    class EditViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

        /**
         * Flipped to true once after the first collectible load, so later creations only rebuild
         * the tabs.
         */
        var didLoadInitially: Boolean by savedStateHandle.delegate(false)
        var optionsMenuEnabled: Boolean by savedStateHandle.delegate(true)
        var collectibleIDS: IntArray by savedStateHandle.delegate(IntArray(0))
        var collectibleIndex: Int by savedStateHandle.delegate(0)
        var hasSavedChanges: Boolean by savedStateHandle.delegate(false)
        var didDelete: Boolean by savedStateHandle.delegate(false)
        var editMode: EditMode by savedStateHandle.delegate(EditMode.EDIT)
        var addOptionIndex: Int by savedStateHandle.delegate(0)
        var snackBarMessage: String? by savedStateHandle.delegate(null)
        var lastAddedCollectibleID: Int? by savedStateHandle.delegate(null)
        var editPrefillValues: EditPrefillValues? by savedStateHandle.delegate(null)
        /**
         * Written by onPageSelected and read after loading, so the same tab reopens after
         * recreation.
         */
        var viewPagerIndex: Int by savedStateHandle.delegate(0)
        var shouldShowEditUdfFragment: Boolean by savedStateHandle.delegate(false)

    }

}
