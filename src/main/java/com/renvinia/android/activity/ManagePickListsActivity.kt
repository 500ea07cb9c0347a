/*
 * Hosts the pick-list management screens. By default the root is a chooser of all lists; when the
 * intent carries a list identifier or a user-defined field, that single list is the root instead.
 * Picking from the root pushes a list fragment onto the back stack, and list fragments report add
 * and edit actions to ManagePickListFragmentCallbacks, which shows detail dialogs. After
 * recreation, onCreate finds the fragments again by tag and re-attaches their listeners. The title
 * follows whichever list fragment carries FRAGMENT_TAG_MPL, and Contract starts the activity and
 * reads back whether anything changed.
 */
package com.renvinia.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit

import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.fragment.IPickItem
import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.fragment.ManagePickListFragment
import com.renvinia.android.fragment.ManagePickListFragmentSortName
import com.renvinia.android.fragment.ManagePickListRootFragment
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

open class ManagePickListsActivity : DialogWhenLargeActivity(), ManagePickListRootFragment.ManagePickListRootFragmentListener {

  private lateinit var managePickListInfoProvider: PickListInfoProvider
  private var mMainPanel: FrameLayout? = null
  private var mToolbar: Toolbar? = null
  private var mManagePickListFragment: ManagePickListFragment? = null
  private lateinit var mManagePickListRootFragment: ManagePickListRootFragment
  /**
   * Set by ManagePickListFragmentCallbacks when a detail dialog is shown, and recovered by tag in
   * onCreate.
   */
  internal var mManagePickListDetailFragment: ManagePickListDetailFragment? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    managePickListInfoProvider = CLZApplication.getInstance().pickListInfoProvider

    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_manage_pick_lists)
    mToolbar = findViewById(R.id.toolbar)
    setSupportActionBar(mToolbar)

    val supportActionBar = supportActionBar
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    setFinishOnTouchOutside(false)

    mMainPanel = findViewById(R.id.layout_mainpanel)

    val singleManagePickListInfoIdentifier = intent.getStringExtra(INTENT_EXTRA_SINGLE_INFO_IDENTIFIER)
    val managePickListInfo = singleManagePickListInfoIdentifier?.let {
      managePickListInfoProvider.getPickListInfoForIdentifier(singleManagePickListInfoIdentifier)
    }

    // A missing extra, or one of another type, gives null through the safe cast.
    val udfDefinition = intent.getSerializableExtra(INTENT_EXTRA_UDF_DEFINITION) as? UdfDefinitionBase

    // A single list restored by the fragment manager after recreation is kept, not added again.
    val restored = savedInstanceState?.let { supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MPL) as? ManagePickListFragment }

    // If both extras are present, the pick list info wins over the user-defined field.
    if (managePickListInfo != null) {
      // a single pick list was requested: show its list directly as the root
      val fragment = restored ?: managePickListInfo.managePickListFragment.newInstance() as ManagePickListFragment
      // Only a newly created fragment gets arguments and is added; a restored one already has
      // both, and adding it again would put a second copy in the container.
      if (restored == null) {
        fragment.setArguments(managePickListInfo, null)
        setRoot(fragment, FRAGMENT_TAG_MPL, R.id.layout_mainpanel)
      }
      // Attached on every create, not only on a fresh start, so a restored fragment also reports
      // back to this activity.
      fragment.setManagePickListFragmentListener(mManagePickListFragmentListener)

      mManagePickListFragment = fragment

      supportActionBar?.title = "Manage " + managePickListInfo.title + " List"

    } else if (udfDefinition != null) {
      // a single user defined field was requested: show its list directly as the root
      val fragment = restored ?: ManagePickListFragmentSortName()
      if (restored == null) {
        fragment.setArguments(null, udfDefinition)
        setRoot(fragment, FRAGMENT_TAG_MPL, R.id.layout_mainpanel)
      }
      fragment.setManagePickListFragmentListener(mManagePickListFragmentListener)

      mManagePickListFragment = fragment

      supportActionBar?.title = "Manage " + udfDefinition.title + " List"

    } else {
      // Without a single list, a fresh start adds the root chooser; after recreation, the root,
      // any pushed list and any open detail dialog are looked up by their tags instead.
      if (savedInstanceState == null) {
        mManagePickListRootFragment = ManagePickListRootFragment()
        setRoot(mManagePickListRootFragment, FRAGMENT_TAG_MPL_ROOT, R.id.layout_mainpanel)

      } else {

        // Hard cast: in this branch a saved state is expected to hold the root added on the fresh
        // start.
        mManagePickListRootFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MPL_ROOT) as ManagePickListRootFragment
        mManagePickListFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MPL) as? ManagePickListFragment
        mManagePickListDetailFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MPL_DETAIL) as? ManagePickListDetailFragment
      }

      mManagePickListRootFragment.setManagePickListRootFragmentListener(this)
      mManagePickListFragment?.setManagePickListFragmentListener(mManagePickListFragmentListener)
      mManagePickListDetailFragment?.managePickListDetailFragmentListener = mManagePickListDetailFragmentListener

      updateTitle()
    }

    // Popping the list fragment, for instance with Back, removes FRAGMENT_TAG_MPL, so the title
    // falls back to Manage Pick Lists.
    supportFragmentManager.addOnBackStackChangedListener { updateTitle() }

    val coordinatorLayout: View = findViewById(R.id.coordinatorLayout)!!
    coordinatorLayout.doOnApplyWindowInsetsPadding { view, windowInsets, initialPadding ->
      val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
      // Only the top padding changes: the padding from before insets plus the system bar top
      // inset, e.g. 8 + 24 = 32; the other sides keep their current values.
      view.setPadding(view.paddingLeft, initialPadding.top + systemBars.top, view.paddingRight, view.paddingBottom)
    }
  }

  override fun onInfoPicked(fragment: ManagePickListRootFragment, scopeItem: IPickItem) {
    if (scopeItem is ManagePickListInfo) {
      showListForInfo(scopeItem)
    } else if (scopeItem is UdfDefinitionBase) {
      showListForUdf(scopeItem)
    }
  }

  /**
   * Replaces the container's content with a back-stack entry so Back returns to the root. The
   * commit runs at once through executePendingTransactions, so the updateTitle call that follows
   * finds the new fragment by tag; otherwise the title would still read Manage Pick Lists.
   */
  private fun pushFragment(fragment: Fragment, tag: String, @IdRes containerViewId: Int) {
    supportFragmentManager.commit {
      setCustomAnimations(
          R.anim.push_left_in, R.anim.push_left_out,
          R.anim.push_right_in, R.anim.push_right_out
      )
      addToBackStack(null)
      replace(containerViewId, fragment, tag)
    }
    supportFragmentManager.executePendingTransactions()
  }

  /**
   * Adds without a back-stack entry and with no enter animation, so the first screen appears in
   * place and Back from it leaves the activity. This commit is not executed immediately.
   */
  private fun setRoot(fragment: Fragment, tag: String, @IdRes containerViewId: Int) {
    supportFragmentManager.commit {
      setCustomAnimations(
          0, 0,
          R.anim.push_right_in, R.anim.push_right_out
      )
      add(containerViewId, fragment, tag)
    }
  }

  /**
   * Shows the fragment as a dialog under the given tag, which is how onCreate finds the detail
   * fragment again after recreation.
   */
  internal fun showAsDialogOnLarge(fragment: OptionalFullscreenDialogFragment, tag: String, @IdRes containerViewId: Int) {
    fragment.show(supportFragmentManager, tag)
  }

  fun showListForInfo(info: ManagePickListInfo) {
    val fragment = info.managePickListFragment.newInstance() as ManagePickListFragment
    fragment.setArguments(info, null)
    fragment.setManagePickListFragmentListener(mManagePickListFragmentListener)
    pushFragment(fragment, FRAGMENT_TAG_MPL, R.id.layout_mainpanel)
    mManagePickListFragment = fragment

    updateTitle()
  }

  private fun showListForUdf(udfDefinition: UdfDefinitionBase) {
    val fragment = ManagePickListFragmentSortName()
    fragment.setArguments(null, udfDefinition)
    fragment.setManagePickListFragmentListener(mManagePickListFragmentListener)
    pushFragment(fragment, FRAGMENT_TAG_MPL, R.id.layout_mainpanel)
    mManagePickListFragment = fragment

    updateTitle()
  }

  /**
   * Prefers the action bar title and falls back to the window title when there is no action bar.
   */
  private fun updateTitle() {
    val supportActionBar = supportActionBar
    if (supportActionBar != null) {
      supportActionBar.title = this.activtyTitle
      return
    }
    title = this.activtyTitle
  }

  internal fun updateTitleWithDelay() {
    // Runs updateTitle once, 500 ms later, on the looper of the calling thread.
    Handler().postDelayed({ updateTitle() }, 500)
  }

  /**
   * For a list fragment whose getTitle returns Colors, the result is Manage Colors List; with no
   * fragment under FRAGMENT_TAG_MPL, as on the root, it is Manage Pick Lists.
   */
  val activtyTitle: String
    get() {
      // build the activity title based on what fragment is currently showing in mainview
      if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MPL) != null) {
        return (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MPL) as ManagePickListFragment?)?.let {
          "Manage ${it.getTitle()} List"
        } ?: return "error"
      } else {
        return "Manage Pick Lists"
      }
    }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The Up arrow acts like Back, so on a pushed list it pops back to the root instead of
      // leaving the screen.
      android.R.id.home -> {
        onBackPressedDispatcher.onBackPressed()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  companion object {
    const val INTENT_EXTRA_SINGLE_INFO_IDENTIFIER = "INTENT_EXTRA_SINGLE_INFO_IDENTIFIER"
    const val INTENT_EXTRA_UDF_DEFINITION = "INTENT_EXTRA_UDF_DEFINITION"

    private const val FRAGMENT_TAG_MPL_ROOT = "FRAGMENT_TAG_MPL_ROOT"
    private const val FRAGMENT_TAG_MPL = "FRAGMENT_TAG_MPL"
    private const val FRAGMENT_TAG_MPL_DETAIL = "FRAGMENT_TAG_MPL_DETAIL"

    const val REQUEST_CODE_MANAGE_PICK_LIST = 578

    /**
     * Boolean extra in the result intent that Contract.parseResult reads.
     */
    const val RESULT_KEY_DID_CHANGE = "RESULT_KEY_DID_CHANGE"
  }

  // FRAGMENT LISTENERS

  internal val mManagePickListDetailFragmentListener = ManagePickListDetailListener(this)
  /**
   * Both listeners are built when the activity is constructed, so they exist before onCreate hands
   * them to fragments.
   */
  private val mManagePickListFragmentListener = ManagePickListFragmentCallbacks(this)

  // CALLBACK CODE

  data class ManagePickListsActivityInput(
      val managePicklistsClass: Class<out ManagePickListsActivity>,
      val singleManagePickListInfo: ManagePickListInfo?,
      val udfDefinition: UdfDefinitionBase?
  )

  /**
   * The pick list info travels only as its identifier and is looked up again through the provider
   * in onCreate, while the user-defined field is put into the intent whole. The class in the input
   * lets callers start a subclass.
   */
  class Contract : ActivityResultContract<ManagePickListsActivityInput, Boolean>() {
    override fun createIntent(context: Context, input: ManagePickListsActivityInput): Intent {
      val intent = Intent(context, input.managePicklistsClass)

      input.singleManagePickListInfo?.let {
        intent.putExtra(INTENT_EXTRA_SINGLE_INFO_IDENTIFIER, it.identifier)
      }

      input.udfDefinition?.let {
        intent.putExtra(INTENT_EXTRA_UDF_DEFINITION, it)
      }

      return intent
    }

    // A missing result intent, or a missing RESULT_KEY_DID_CHANGE extra in it, counts as no
    // change.
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
      intent?.let {
        val didChange = it.getBooleanExtra(RESULT_KEY_DID_CHANGE, false)
        return didChange
      }
      return false
    }
  }
}
