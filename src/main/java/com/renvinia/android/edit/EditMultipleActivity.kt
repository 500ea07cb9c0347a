/*
 * Runs a two-step bulk edit of a set of collectible ids: a field picker fragment comes first, and
 * when the user confirms their chosen edit options an edit fragment replaces it on the back stack.
 * The ids are read once from an int array extra and shared by both fragments and the toolbar
 * title. The title follows whichever fragment is present, set in onCreate and reset on each back
 * stack change. Back and Up presses both go through one callback, which asks about unsaved changes
 * before leaving. A successful save ends the activity with result code 1, and subclasses supply
 * both fragments.
 */
package com.renvinia.android.edit

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import com.renvinia.R
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList

abstract class EditMultipleActivity : DialogWhenLargeActivity() {
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    /**
     * The `!!` makes the first use throw if the layout has no view with this id.
     */
    private val loadingFrameLayout by lazy {findViewById<FrameLayout>(R.id.loading)!!}

    private var pickEditFieldsFragment: PickEditFieldFragment? = null

    lateinit var appConstants: AppConstants
    /**
     * Starts empty and is replaced in onCreate. It stays empty when the extra is missing.
     */
    var editMultipleIds = TIntArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content is drawn behind the system bars, and the inset handler at the end of onCreate
        // pads the content back below the status bar.
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))

        // Set before super.onCreate because getCollectibleSummaryString reads this lateinit field
        // and would throw if it were read before assignment.
        appConstants = CLZApplication.getInstance().appConstants

        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        setContentView(R.layout.activity_edit_multiple)
        setSupportActionBar(toolbar)

        // Swallow touches so the views below can't be used while loading is shown
        loadingFrameLayout.setOnTouchListener { _, _ -> true }
        loadingFrameLayout.visibility = View.GONE

        if (intent != null) {
            val intent = intent
            // A missing extra gives an empty array instead of null.
            val idsArray = intent.getIntArrayExtra(EXTRA_EDIT_MULTIPLE_IDS) ?: intArrayOf()
            editMultipleIds = TIntArrayList(idsArray)
        }

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            // After recreation the edit fragment may already be restored, so the title is chosen
            // by looking up its tag. For example, with three ids the title is "Edit 3 " followed
            // by the name appConstants gives for a count of three.
            supportActionBar!!.title = if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_EDIT_MULTIPLE) != null) "Edit " + getCollectibleSummaryString(TIntArrayList(editMultipleIds)) else "Select edit fields"
        }

        // A restored picker is reused, so recreation does not add a second copy on top of it.
        pickEditFieldsFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_FIELD_PICKER) as? PickEditFieldFragment

        if (pickEditFieldsFragment == null) {
            pickEditFieldsFragment = getNewPickEditFieldFragment(editMultipleIds)
            supportFragmentManager.commit {
                add(R.id.root_framelayout, pickEditFieldsFragment!!, FRAGMENT_TAG_FIELD_PICKER)
            }
        }

        // Pushing or popping the edit fragment changes the back stack, and this keeps the title in
        // step with what is shown.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                val actionBar = supportActionBar ?: return

                val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_EDIT_MULTIPLE)
                if (fragment != null) {
                    actionBar.title = "Edit " + getCollectibleSummaryString(TIntArrayList(editMultipleIds))
                } else {
                    actionBar.title = "Select edit fields"
                }
            }
        })

        // New top padding is the view's initial top padding plus the system bar top inset. For
        // example, an initial padding of 0 and a 24px inset give 24px.
        findViewById<View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { view, insets, initialPadding ->
            val statusBarSize = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top

            view.updatePadding(
                top = initialPadding.top + statusBarSize
            )
        }
    }

    abstract fun getNewPickEditFieldFragment(ids: TIntList): PickEditFieldFragment

    abstract fun getNewEditMultipleFragment(): EditMultipleFragment<*>

    /**
     * Builds the edit fragment with the chosen options and the shared ids. It then swaps it in for
     * the picker with a back stack entry, so back returns to the picker. The four animations are
     * the enter and exit for the push and the enter and exit for the pop.
     */
    fun didPushEditButtonWithSelection(editOptions: List<EditMultipleOption>) {
        supportFragmentManager.commit {
            val editMultipleFragment = getNewEditMultipleFragment()
            editMultipleFragment.editOptions = editOptions
            editMultipleFragment.collectibleIds = editMultipleIds

            setCustomAnimations(
                R.anim.push_left_in,
                R.anim.push_left_out,
                R.anim.push_right_in,
                R.anim.push_right_out
            )
            addToBackStack("hey")
            replace(R.id.root_framelayout, editMultipleFragment, FRAGMENT_TAG_EDIT_MULTIPLE)
        }
    }

    fun didSave() {
        AnalyticsHelper.logEvent("edit_multiple", null)

        // Sends result code 1 to the caller, then closes.
        setResult(1)
        finish()
    }

    /**
     * For five ids this gives "5 " followed by appConstants' lowercase name for a count of five.
     */
    open fun getCollectibleSummaryString(ids: TIntList): String = "${ids.size()} ${appConstants.collNameLowerCaseForCount(ids.size())}"

    fun showLoading() {
        loadingFrameLayout.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingFrameLayout.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Stays enabled, so it sees every back press. With unsaved edits it only shows the
     * three-button dialog. Otherwise it steps aside and lets the press reach the next handler,
     * which pops the edit fragment or leaves the picker.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_EDIT_MULTIPLE) as? EditMultipleFragment<*>
            if (fragment != null && fragment.hasUnsavedChanges()) {
                ThreeButtonDialogFragment.newInstance(
                    "Unsaved changes",
                    "You have unsaved changes, what would you like to do?",
                    "Save Changes",
                    "Cancel",
                    "Discard Changes",
                    unsavedOnButtonClickListener
                ).show(supportFragmentManager, FRAGMENT_TAG_UNSAVED)
            } else {
                // Temporarily disable this callback so the default back handling runs
                isEnabled = false
                // The callback is disabled first because, while it is enabled, this dispatch would
                // come straight back into handleOnBackPressed.
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }

    /**
     * Negative discards changes by using the same bypass as the callback, so back goes ahead
     * without saving. Positive asks the edit fragment to save and does nothing if that fragment is
     * absent. Neutral only closes the dialog.
     */
    private val unsavedOnButtonClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {
            backPressedCallback.isEnabled = false
            onBackPressedDispatcher.onBackPressed()
            backPressedCallback.isEnabled = true
        }

        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            val editMultipleFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_EDIT_MULTIPLE) as? EditMultipleFragment<*>
            if (editMultipleFragment != null) {
                editMultipleFragment.startSaveProcedure()
            }
        }

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {
            fragment.dismiss()
        }
    }

    companion object {
        const val FRAGMENT_TAG_FIELD_PICKER: String = "FRAGMENT_TAG_FIELD_PICKER"
        const val FRAGMENT_TAG_EDIT_MULTIPLE: String = "FRAGMENT_TAG_EDIT_MULTIPLE"
        const val FRAGMENT_TAG_UNSAVED: String = "FRAGMENT_TAG_UNSAVED"

        const val REQUEST_CODE_EDIT_ACTIVITY: Int = 361

        const val EXTRA_EDIT_MULTIPLE_IDS: String = "EXTRA_EDIT_MULTIPLE_IDS"
    }
}
