/*
 * Base dialog fragment for creating or editing one pick-list entry: either a regular lookup item
 * or a user-defined-field lookup entry. On first creation, onCreate copies the arguments into a
 * view model backed by a SavedStateHandle. It then picks a DataSource implementation from those
 * arguments, and subclasses supply the layout and form fields through abstract methods. onResume
 * takes over the positive button: a click starts a coroutine that validates the form, inserts or
 * updates the item through the DataSource, marks every collectible using the item dirty and saves
 * it, then posts a result to the activity and dismisses. Whether the item is new or being edited
 * is decided by the view model's lookupItemId, which survives recreation.
 */
package com.renvinia.android.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.entity.UdfLookupBase
import com.renvinia.android.lookupitempicker.ILookupItem
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.pojo.ManagePickListInfo
import java.util.Locale
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

abstract class ManagePickListDetailFragment : OptionalFullscreenDialogFragment() {

  /**
   * Read from the application singleton when the fragment instance is constructed, as are the two
   * fields below.
   */
  @JvmField
  protected val database: Database = CLZApplication.getInstance().database

  val pickListInfoProvider: PickListInfoProvider = CLZApplication.getInstance().pickListInfoProvider

  val appConstants: AppConstants = CLZApplication.getInstance().appConstants

  /**
   * Only the negative-button callback acts: it asks managePickListDetailFragmentListener to close
   * this fragment, and nothing happens when no listener is set.
   */
  private val mEmptyDisplayNameDialogListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
    override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
      managePickListDetailFragmentListener?.requestClose(this@ManagePickListDetailFragment)
    }

    override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
    }

    override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
    }
  }

  /**
   * Same behaviour as the empty-name listener; onCreate binds it under
   * FRAGMENT_TAG_DIALOG_ALEADY_EXISTS.
   */
  private val mAlreadyExistsDialogListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
    override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
      managePickListDetailFragmentListener?.requestClose(this@ManagePickListDetailFragment)
    }

    override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
    }

    override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
    }
  }

  /**
   * Used only by the two dialog listeners above.
   */
  var managePickListDetailFragmentListener: ManagePickListDetailFragmentListener? = null
  var collectible: Collectible? = null
  /**
   * Looked up in onStart and toggled by updateWarning; stays null if the layout has no
   * R.id.warningmsg view.
   */
  private var mWarningTextView: TextView? = null
  /**
   * Scoped to this fragment; every property goes through the SavedStateHandle, so values set after
   * creation, such as lookupItemId after an insert, persist across recreation.
   */
  private val viewModel: MyViewModel by viewModels()

  /**
   * Assigned in onCreate; windowTitle or getCurrentLookupItem called before that throws
   * UninitializedPropertyAccessException.
   */
  lateinit var dataSource: DataSource

  interface ManagePickListDetailFragmentListener {
    fun requestClose(managePickListDetailFragment: ManagePickListDetailFragment?)
  }

  /**
   * Storage operations for one kind of pick-list entry; the save flow in onResume works only
   * through these calls, so it is the same for both kinds.
   */
  abstract class DataSource() {
    abstract fun getWindowTitle(): String?

    abstract suspend fun getCollectiblesForLookUpItem(item: ILookupItem): List<Collectible>

    abstract suspend fun insertLookupItem(names: String): ILookupItem

    abstract suspend fun lookupItemWithNameExists(name: String): Boolean

    abstract suspend fun saveLookupItemChanges(item: ILookupItem)

    abstract suspend fun doAdditionalMarkingForModificationsToLookUpItem(item: ILookupItem)

    abstract suspend fun getCurrentLookupItem(): ILookupItem?
  }

  /**
   * Resolves the LookUpItem class from the ManagePickListInfo and casts every item it receives to
   * LookUpItem.
   */
  inner class LookupItemDataSource internal constructor() : DataSource() {
    override fun getWindowTitle(): String? {
      // With a pick-list title "Format", this gives "New Format" when there is no id, else "Edit
      // Format"; if the info can't be resolved, the title part is the text "null".
      return if (viewModel.lookupItemId == null) {
        "New " + getManagePickListInfo()?.getTitle()
      } else {
        "Edit " + getManagePickListInfo()?.getTitle()
      }
    }

    override suspend fun getCollectiblesForLookUpItem(item: ILookupItem): List<Collectible> {
      return database.getHelper().getCollectiblesForLookUpItem(item as LookUpItem?)
    }

    /**
     * The names parameter is not used; the name comes from getEnteredDisplayName(). The call may
     * return an already stored item, and it throws if the class can't be resolved or the database
     * returns null.
     */
    override suspend fun insertLookupItem(names: String): ILookupItem {
      val lookupItemClass: Class<out LookUpItem>? = getManagePickListInfo()?.getLookupItemClass()
      if (lookupItemClass != null) {
        val insertedLookupItem: LookUpItem? = database.getOrInsertLookUpItem(lookupItemClass, getEnteredDisplayName())
        viewModel.lookupItemId = insertedLookupItem?.getId()
        return insertedLookupItem!!
      } else {
        throw IllegalStateException("no lookupitem class")
      }
    }

    override suspend fun lookupItemWithNameExists(name: String): Boolean {
      // Throws NullPointerException when the identifier doesn't resolve to a ManagePickListInfo.
      return database.getHelper().lookUpItemExists(name, getManagePickListInfo()!!.getLookupItemClass())
    }

    override suspend fun saveLookupItemChanges(item: ILookupItem) {
      database.getHelper().saveLookupItemChanges(item as LookUpItem?)
    }

    override suspend fun doAdditionalMarkingForModificationsToLookUpItem(item: ILookupItem) {
      database.getHelper().doAdditionalMarkingForModificationsToLookUpItem(item as LookUpItem?)
    }

    /**
     * A null result means no id is stored, which is new-item mode; an unresolvable class throws
     * even when no id is set.
     */
    override suspend fun getCurrentLookupItem(): ILookupItem? {
      val lookupItemClass: Class<out LookUpItem>? = getManagePickListInfo()?.getLookupItemClass()
      if (lookupItemClass != null) {
        val lookupItemId: Int? = viewModel.lookupItemId
        return if (lookupItemId != null) {
          database.getHelper().getLookupItemById(lookupItemClass, lookupItemId.toInt())
        } else {
          null
        }
      }

      throw IllegalStateException("no lookupitem class")
    }
  }

  /**
   * Needs viewModel.udfDefinition to be non-null; each !! below throws otherwise. Titles use the
   * definition's name, e.g. "Edit " plus that name.
   */
  inner class UdfDataSource internal constructor() : DataSource() {
    override fun getWindowTitle(): String? {
      return if (viewModel.lookupItemId == null) {
        "New " + viewModel.udfDefinition!!.name
      } else {
        "Edit " + viewModel.udfDefinition!!.name
      }
    }

    override suspend fun getCollectiblesForLookUpItem(item: ILookupItem): List<Collectible> {
      return database.getHelper().udfGetCollectiblesForLookupItem(viewModel.udfDefinition!!, item as UdfLookupBase?)
    }

    /**
     * Passes both display and sort names. Unlike the lookup-item source it does not store the id
     * itself; onResume does that after the call.
     */
    override suspend fun insertLookupItem(names: String): ILookupItem {
      return database.getHelper().udfGetOrInsertLookupItem(
          viewModel.udfDefinition!!,
          getEnteredDisplayName(),
          getEnteredSortName(),
          true
      )
    }

    override suspend fun lookupItemWithNameExists(name: String): Boolean {
      return database.getHelper().udfLookupItemExists(viewModel.udfDefinition!!, name)
    }

    override suspend fun saveLookupItemChanges(item: ILookupItem) {
      database.getHelper().udfSaveLookupItemChanges(item as UdfLookupBase?)
    }

    /**
     * User-defined-field items need no extra marking, so the save flow can call this
     * unconditionally.
     */
    override suspend fun doAdditionalMarkingForModificationsToLookUpItem(item: ILookupItem) {
    }

    /**
     * Returns null in new-item mode and throws when no definition is set, even without an id.
     */
    override suspend fun getCurrentLookupItem(): ILookupItem? {
      val udfDefinition: UdfDefinitionBase? = viewModel.udfDefinition

      if (udfDefinition != null) {
        val lookupItemId: Int? = viewModel.lookupItemId
        return if (lookupItemId != null) {
          database.getHelper().udfGetLookupItemById(udfDefinition, lookupItemId.toInt())
        } else {
          null
        }
      }
      throw IllegalStateException("no udfdefinition found")
    }
  }

  abstract fun fillFields()

  abstract fun recordInitialValues()

  abstract fun getEnteredDisplayName(): String

  abstract fun getEnteredSortName(): String

  override fun windowTitle(): String? {
    return dataSource.getWindowTitle()
  }

  abstract fun setChanges(item: ILookupItem)

  /**
   * Checked first on both save paths, before any database call; true shows the empty-name dialog
   * and stops the save.
   */
  abstract fun hasEmptyField(): Boolean

  /**
   * Called only when editing an existing item; false skips the duplicate-name check, so an
   * unchanged name doesn't match itself.
   */
  abstract fun didChangeIdentifyingFields(): Boolean

  /**
   * Called twice per click when editing, once to accumulate didChange and once to decide whether
   * to save, so it should return the same value both times.
   */
  abstract fun didValuesChange(): Boolean

  /**
   * Gets the soft keyboard 100 ms after each onResume.
   */
  abstract fun getFirstEditText(): EditText

  @LayoutRes
  abstract override fun getLayoutResourceID(): Int

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Only on first creation: after recreation the handle already holds values, possibly updated
    // since (e.g. lookupItemId after an insert), which the arguments would overwrite.
    if (savedInstanceState == null) {
      viewModel.managePickListInfoIdentifier = getArguments()?.getString(ARG_MANAGE_PICK_LIST_INFO_IDENTIFIER)
      viewModel.queryString = getArguments()?.getString(ARG_QUERY_STRING)
      viewModel.hideWarning = getArguments()?.getBoolean(ARG_HIDE_WARNING) ?: false
      // The containsKey check is needed because getInt returns 0 for a missing key; without it,
      // null, which means a new item, would become id 0.
      viewModel.lookupItemId = getArguments()?.takeIf { it.containsKey(ARG_LOOKUPITEM_ID) }?.getInt(ARG_LOOKUPITEM_ID)
      viewModel.udfDefinition = getArguments()?.getSerializable(ARG_UDF_DEFINITION) as? UdfDefinitionBase
    }

    // If both are present, the pick-list identifier wins and the UDF definition is only used by
    // the other data source.
    dataSource = if (viewModel.managePickListInfoIdentifier != null) {
      LookupItemDataSource()
    } else if (viewModel.udfDefinition != null) {
      UdfDataSource()
    } else {
      throw IllegalStateException("fragment needs a valid managePickListInfoIdentifier or udfDefinition")
    }

    setHasOptionsMenu(false)

    // Runs on every creation, including recreation when these child dialogs may already be
    // showing.
    ThreeButtonDialogFragment.bindListener(
        childFragmentManager, FRAGMENT_TAG_DIALOG_ALEADY_EXISTS, mAlreadyExistsDialogListener
    )

    ThreeButtonDialogFragment.bindListener(
        childFragmentManager, fragmentTagDialogEmpty, mEmptyDisplayNameDialogListener
    )
  }

  /**
   * Null values are left out of the bundle so onCreate reads them back as null; hideWarning is
   * always stored. Call before the fragment is shown, since onCreate reads these arguments.
   */
  fun setArguments(managePickListInfoIdentifier: String?, udfDefinition: UdfDefinitionBase?, queryString: String?, hideWarning: Boolean, lookupItemId: Int?) {
    val args = Bundle()
    if (managePickListInfoIdentifier != null) {
      args.putString(ARG_MANAGE_PICK_LIST_INFO_IDENTIFIER, managePickListInfoIdentifier)
    }
    if (udfDefinition != null) {
      args.putSerializable(ARG_UDF_DEFINITION, udfDefinition)
    }
    if (queryString != null) {
      args.putString(ARG_QUERY_STRING, queryString)
    }
    args.putBoolean(ARG_HIDE_WARNING, hideWarning)
    if (lookupItemId != null) {
      args.putInt(ARG_LOOKUPITEM_ID, lookupItemId)
    }

    setArguments(args)
  }

  override fun onBackPressed(): Boolean {
    return false
  }

  override fun desiredDialogWidthDP(): Int {
    return 372
  }

  override fun desiredDialogHeightDP(): Int {
    return ViewGroup.LayoutParams.WRAP_CONTENT
  }

  override fun setDialogButtons(builder: AlertDialog.Builder) {
    // The positive button's click handler is replaced in onResume()
    builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
      override fun onClick(dialog: DialogInterface?, which: Int) {
      }
    }).setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
      override fun onClick(dialog: DialogInterface?, which: Int) {
      }
    })
  }

  override fun dismiss() {
    super.dismiss()
  }

  /**
   * Null in UDF mode, where no identifier is stored.
   */
  fun getManagePickListInfo(): ManagePickListInfo? {
    val managePickListInfoIdentifier: String? = viewModel.managePickListInfoIdentifier
    return if (managePickListInfoIdentifier != null) {
      pickListInfoProvider.getPickListInfoForIdentifier(managePickListInfoIdentifier)
    } else null
  }

  fun getQueryString(): String? {
    return viewModel.queryString
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)

    menu.clear()
    inflater.inflate(R.menu.managepicklist_details, menu)
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)

    // Pairs with the SHOW_IMPLICIT request in onResume; with these flags the toggle hides a
    // keyboard that was shown implicitly.
    val imm: InputMethodManager? = getActivity()?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
  }

  override fun onResume() {
    super.onResume()

    // Posted to run 100 ms after onResume returns, once the dialog's views are in place.
    Handler().postDelayed(
        {
          val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
          imm?.showSoftInput(getFirstEditText(), InputMethodManager.SHOW_IMPLICIT)
        },
        100
    )

    // mWarningTextView was found in onStart, which runs before onResume.
    updateWarning()

    (dialog as AlertDialog?)?.apply {
      // Replacing the button's own listener keeps AlertDialog from dismissing on every click, so
      // the dialog stays open when validation fails; it closes only through the explicit dismiss
      // calls below.
      getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
        // Tied to the fragment lifecycle, so a save still running is cancelled if the fragment is
        // destroyed.
        lifecycleScope.launch {
          val item = dataSource.getCurrentLookupItem()

          // A null item means new-item mode; each branch yields the collectibles to re-save.
          val collectiblesForLookUpItem: List<Collectible> = if (item == null) {
            if (hasEmptyField()) {
              showEmptyDisplayNameDialog()
              return@launch
            }

            if (dataSource.lookupItemWithNameExists(getEnteredDisplayName())) {
              showAlreadyExistsDialog()
              return@launch
            }

            // Set before the insert, so the result reports a change even though no values are
            // compared in this branch.
            viewModel.didChange = true

            val lookupItem: ILookupItem = dataSource.insertLookupItem(getEnteredDisplayName())
            // Storing the id makes a second click edit the inserted item instead of inserting
            // again.
            viewModel.lookupItemId = lookupItem.getId()
            setChanges(lookupItem)
            dataSource.saveLookupItemChanges(lookupItem)
            dataSource.getCollectiblesForLookUpItem(lookupItem)
          } else {
            if (hasEmptyField()) {
              showEmptyDisplayNameDialog()
              return@launch
            }

            if (didChangeIdentifyingFields()) {
              if (dataSource.lookupItemWithNameExists(getEnteredDisplayName())) {
                showAlreadyExistsDialog()
                return@launch
              }
            }

            // The OR keeps didChange true once any earlier save has set it.
            viewModel.didChange = viewModel.didChange or didValuesChange()
            // Nothing to write: the result is still posted so the caller sees an earlier change.
            if (!didValuesChange()) {
              saveActivityResults()
              this@ManagePickListDetailFragment.dismiss()
              return@launch
            }

            setChanges(item)
            dataSource.saveLookupItemChanges(item)
            dataSource.doAdditionalMarkingForModificationsToLookUpItem(item)
            dataSource.getCollectiblesForLookUpItem(item)
          }

          // Every collectible linked to the item is flagged dirty and saved, so edits to the
          // shared entry reach all entries using it.
          for (collectible in collectiblesForLookUpItem) {
            collectible.setDirty(true)

            database.getHelper().saveCollectibleChanges(collectible, true, true)
          }

          saveActivityResults()

          this@ManagePickListDetailFragment.dismiss()
        }
      }
    }
  }

  override fun onStart() {
    super.onStart()

    // The warning text picks the article from the title, e.g. a title starting with a vowel gets
    // "an", others get "a", and it names the collectible type in lower case.
    mWarningTextView = getViewForID(R.id.warningmsg) as TextView?

    mWarningTextView?.let { warningTextView ->
      warningTextView.setText("Note: you are editing a" + (if (CLZStringUtils.beginsWithVowel(getManagePickListInfo()?.getTitle())) "n " else " ") + getManagePickListInfo()?.getTitle() + " entry.\nAny changes you make here will affect all " + appConstants.getCollectibleName().lowercase(Locale.getDefault()) + " entries that also use this " + getManagePickListInfo()?.getTitle() + " item.")
    }
  }

  fun getEditTextForID(id: Int): EditText? {
    return getViewForID(id) as EditText?
  }

  fun clearQueryString() {
    viewModel.queryString = null
  }

  fun didChange(): Boolean {
    return viewModel.didChange
  }

  /**
   * Does nothing once detached. Result code 578 carries viewModel.didChange under the extra
   * "RESULT_KEY_DID_CHANGE".
   */
  protected fun saveActivityResults() {
    val activity: Activity = getActivity() ?: return

    val resultIntent = Intent()
    resultIntent.putExtra("RESULT_KEY_DID_CHANGE", viewModel.didChange)

    activity.setResult(578, resultIntent)
  }

  /**
   * Blocks the calling thread until the data source returns; the same rules apply as for the
   * DataSource method, including its exceptions.
   */
  fun getCurrentLookupItem(): ILookupItem? {
    return runBlocking { dataSource.getCurrentLookupItem() }
  }

  private fun updateWarning() {
    val hide = viewModel.hideWarning

    // GONE also removes the view's space from the layout.
    mWarningTextView?.setVisibility(if (hide) View.GONE else View.VISIBLE)
  }

  private fun showAlreadyExistsDialog() {
    val dialog: ThreeButtonDialogFragment = ThreeButtonDialogFragment.newInstance(
        null, "This item already exists", "OK", null, null, mAlreadyExistsDialogListener
    )
    // Shown under the tag whose listener onCreate binds.
    dialog.show(childFragmentManager, FRAGMENT_TAG_DIALOG_ALEADY_EXISTS)
  }

  protected fun showEmptyDisplayNameDialog() {
    val dialog: ThreeButtonDialogFragment =
        ThreeButtonDialogFragment.newInstance(null, "Please enter a display name", "OK", null, null, mEmptyDisplayNameDialogListener)
    dialog.show(childFragmentManager, fragmentTagDialogEmpty)
  }

  /**
   * Each property is stored under its own property name; udfDefinition is kept as a Serializable.
   * Reads return the default when the key is missing or holds null.
   */
  class MyViewModel(handle: SavedStateHandle) : ViewModel() {

    var didChange: Boolean by handle.delegate<Boolean>(false)

    var queryString: String? by handle.delegate<String?>(null)

    var hideWarning: Boolean by handle.delegate<Boolean>(false)

    var managePickListInfoIdentifier: String? by handle.delegate<String?>(null)

    var udfDefinition: UdfDefinitionBase? by handle.delegate<UdfDefinitionBase?>(null)

    var lookupItemId: Int? by handle.delegate<Int?>(null)
  }

  companion object {
    const val fragmentTagDialogEmpty: String = "FRAGMENT_TAG_DIALOG_EMPTY"
    private const val ARG_MANAGE_PICK_LIST_INFO_IDENTIFIER = "ARG_MANAGE_PICK_LIST_INFO_IDENTIFIER"
    private const val ARG_HIDE_WARNING = "ARG_HIDE_WARNING"
    private const val ARG_UDF_DEFINITION = "ARG_UDF_DEFINITION"
    private const val ARG_LOOKUPITEM_ID = "ARG_LOOKUPITEM_ID"
    private const val ARG_QUERY_STRING = "ARG_QUERY_STRING"
    private const val FRAGMENT_TAG_DIALOG_ALEADY_EXISTS = "FRAGMENT_TAG_DIALOG_ALEADY_EXISTS"

    @JvmStatic
    fun trimmedString(editText: EditText?): String {
      // A null EditText or null text gives "".
      val editTextString = editText?.text?.toString() ?: return ""

      // Trims characters with code at or below a space from both ends. For "  ab c \n", st moves
      // from 0 to 2 at 'a', then end moves from 7 to 5 at 'c', so the result is subSequence(2, 6)
      // = "ab c".
      var st = 0
      var end = editTextString.length - 1
      var isStarted = false

      while (st <= end) {
        // Until the first non-blank character is found, the scan moves forward from st; after
        // that, it moves backward from end.
        val index = if ((!isStarted)) st else end
        val match: Int = editTextString.get(index).code
        if (match <= ' '.code) {
          if (!isStarted) {
            st++
          } else {
            end--
          }
        } else {
          if (!isStarted) {
            isStarted = true
          } else {
            break
          }
        }
      }

      // For an all-blank string, st ends at length and end at length − 1, so this yields "".
      return editTextString.subSequence(st, end + 1).toString()
    }
  }
}

// Property stored in the SavedStateHandle under the property name, falling back to a default
private inline fun <T> SavedStateHandle.delegate(defaultValue: T): ReadWriteProperty<Any, T> {
  // A stored null reads back as defaultValue, so a non-null default can't be cleared to null.
  return object : ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
      // The cast to T is unchecked; a value of another type under the same key fails only where it
      // is used.
      return this@delegate.get<T>(property.name) ?: defaultValue
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
      this@delegate[property.name] = value
    }
  }
}
