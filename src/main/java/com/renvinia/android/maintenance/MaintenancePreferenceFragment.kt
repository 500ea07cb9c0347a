/*
 * Builds a maintenance settings screen out of preferences and ties each entry to a confirmation
 * dialog and then to the action it guards: clearing the local database, resetting the stored cloud
 * sync counters, removing unused pick list entries, emailing license diagnostics, or starting the
 * older desktop import. Subclasses pick which categories appear by implementing addPreferences,
 * which onCreatePreferences calls with a fresh screen. Long-running work reports back through
 * listener objects that show and dismiss dialogs in the child fragment manager. Outcomes reach the
 * owner through didClearDatabaseListener and didUpdateFromCloudListener.
 */
package com.renvinia.android.maintenance

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DesktopImportActivity
import com.renvinia.android.database.Database
import com.renvinia.android.database.UnusedLookupItemsDeleter
import com.renvinia.android.fragment.DeleteDatabaseWorkFragment
import com.renvinia.android.fragment.DeterminateProgressDialogFragment
import com.renvinia.android.fragment.OldProgressDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.service.CloudSyncService
import com.renvinia.android.showSafely
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.IntentUtils
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.setUdfUsn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Subclasses must supply the desktop import activity class and the screen contents. The class also
 * receives the start and end callbacks of the delete-database work fragment.
 */
abstract class MaintenancePreferenceFragment : PreferenceFragmentCompat(), DeleteDatabaseWorkFragment.OnDeleteDatabaseListener {
	/**
	 * Set once in onCreate; reading this, prefs or database before then throws. Subclasses can
	 * read these three but not replace them.
	 */
	protected lateinit var appConstants: AppConstants
		private set

	protected lateinit var prefs: Prefs
		private set

	protected lateinit var database: Database
		private set

	private lateinit var filePathHelper: FilePathHelper
	private lateinit var pickListInfoProvider: PickListInfoProvider
	private lateinit var iapHelper: IapHelper

	/**
	 * Holds the work fragment made by the most recent clear-database confirmation; each
	 * confirmation replaces it.
	 */
	var databaseWorkFragment: DeleteDatabaseWorkFragment? = null
	abstract fun getDesktopImportActivityClass(): Class<out DesktopImportActivity>

	/**
	 * Called with this fragment once the database clear has ended; when null, nobody is told.
	 */
	var didClearDatabaseListener: Function1<MaintenancePreferenceFragment, Unit>? = null
	/**
	 * Called with this fragment only after the reset branch of the cloud dialog has run, not when
	 * sync is found to be out of step.
	 */
	var didUpdateFromCloudListener: Function1<MaintenancePreferenceFragment, Unit>? = null

	/**
	 * Kept as a property so the coroutine launched after confirmation can start the deleter; each
	 * confirmation builds a new one.
	 */
	private var unusedLookupItemsDeleter: UnusedLookupItemsDeleter? = null
	/**
	 * Null until the deleter first reports that it will start; progress updates arriving before
	 * then are dropped.
	 */
	private var progressFragment: DeterminateProgressDialogFragment? = null

	private val resetCloudButtonListener =
		object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
			override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
				// This runs in the fragment's lifecycleScope, on the main thread where its dialogs
				// and the owner's listener belong; it outlives the dialog and is cancelled when the
				// fragment is destroyed. If the fragment is no longer attached to an activity,
				// nothing happens.
				lifecycleScope.launch {
					val activity: FragmentActivity? = getActivity()
					if (activity == null) {
						return@launch
					}
					// Asks the server for its current sync state; an error response is shown as a
					// dialog and ends the run.
					val fastSyncState =
						CloudSyncService.getFastSyncState(
							activity,
							appConstants.getConnectUtilAppName(),
							prefs,
							CloudSyncService.SyncParameters(activity, prefs, appConstants),
						)
					if (fastSyncState.response.isError()) {
						ThreeButtonDialogFragment.newInstance(
							"Error",
							fastSyncState.response.getResponseMessage(),
						).show(childFragmentManager)
						return@launch
					}
					// Compares the stored user ID, update count and clear count with the fetched
					// state; any result other than OK is shown by its enum name and stops the
					// reset.
					val syncState: CloudSyncService.SyncState =
						CloudSyncService.getSyncStateAnalysis(
							prefs.lastSyncedUserID,
							prefs.lastUpdateCount,
							prefs.lastClearCount,
							fastSyncState,
						)
					if (syncState !== CloudSyncService.SyncState.OK) {
						ThreeButtonDialogFragment
							.newInstance("Error", "Sync analysis error: " + syncState.name)
							.show(childFragmentManager)
						return@launch
					}
					// Unsynced local work is the dirty collectibles plus the recorded deleted
					// GUIDs, for example 2 + 1 = 3, which blocks the reset.
					val collectiblesDirty = database.getNumberOfDirtyCollectibles()
					val deletedGUIDsDirty: Int = database.getDeletedGUIDs().size
					// A server count of 12 against a stored 10 counts as a remote update; equal
					// counts do not.
					val didUpdate = fastSyncState.updateCount != prefs.lastUpdateCount
					// Only reset when there are no remote updates and no unsynced local changes
					if (!didUpdate && collectiblesDirty + deletedGUIDsDirty == 0) {
						// Because lastUpdateCount becomes 0, a later comparison against any
						// nonzero server count will see a difference. Local rows are also marked
						// clean, and auto sync is turned off.
						prefs.setAutoSyncEnabled(false)
						prefs.lastUpdateCount = 0
						prefs.setUdfUsn(0)
						database.makeAllNonDirty()
						didUpdateFromCloudListener?.invoke(this@MaintenancePreferenceFragment)
					} else {
						ThreeButtonDialogFragment.newInstance(
							"Database not in sync",
							"Open the 'Sync With CLZ Cloud' screen and sync before using this option.",
						).show(childFragmentManager)
					}
				}
			}
		}

	private val clearDatabaseButtonListener : ThreeButtonDialogFragment.OnPositiveButtonClickListener =
		object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
			override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
				// Built through the overridable factory, so subclasses can supply their own work
				// fragment type.
				databaseWorkFragment = getNewDeleteDatabaseWorkFragment()
				// Copied into a local val so the null check and the calls below see the same
				// instance, even if the mutable property changes.
				val deleteDatabaseFragment: DeleteDatabaseWorkFragment? = databaseWorkFragment

				if (deleteDatabaseFragment != null) {
					childFragmentManager.beginTransaction()
						.add(deleteDatabaseFragment, FRAGMENT_TAG_CLEAR_DATABASE_WORK)
						.commit()
					// Passes this fragment as the listener, so onDeleteDatabaseStart and
					// onDeleteDatabaseDidEnd below are called back.
					deleteDatabaseFragment.deleteDatabaseAsynchronous(this@MaintenancePreferenceFragment)
				}
			}
		}

	private val removeUnusedLookupItemsListener =
		object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
			override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
				// Without a license that allows basic use, the confirmation quietly does nothing.
				if (!iapHelper.getLicense().canDoBasicAppStuff()) {
					return
				}
				// runBlocking waits for the suspending UDF-definition query so that the deleter
				// can be built here with all of its inputs.
				val udfDefs = runBlocking { database.helper.getUdfDefinitions() }
				val pickListInfos = pickListInfoProvider.getPicklistInfoList()
				val exceptions = pickListInfoProvider.getRemoveUnusedExceptions()
				unusedLookupItemsDeleter =
					UnusedLookupItemsDeleter(
						pickListInfos,
						udfDefs,
						exceptions,
						database,
						filePathHelper,
						unusedLookupItemsDeleterListener,
					)

				// Runs in lifecycleScope, so the deletion is cancelled if this fragment is
				// destroyed.
				lifecycleScope.launch {
					unusedLookupItemsDeleter?.start()
				}
			}
		}

	private val unusedLookupItemsDeleterListener =
		object : UnusedLookupItemsDeleter.Listener {
			override fun unusedLookupItemsDeleterWillStart(deleter: UnusedLookupItemsDeleter) {
				// The dialog's cancel action calls cancel on the deleter. The run still ends
				// through unusedLookupItemsDeleterDidEnd, which then shows nothing when the
				// response is cancelled.
				progressFragment =
					DeterminateProgressDialogFragment.newInstance(
						"Removing unused pick list entries",
						null,
						null,
						0,
						true,
						{ deleter.cancel() },
					)
				progressFragment?.show(childFragmentManager, FRAGMENT_TAG_PROGRESS)
			}

			override fun unusedLookupItemsDeleterDidEnd(
				deleter: UnusedLookupItemsDeleter,
				response: UnusedLookupItemsDeleter.Response,
			) {
				// The dialog is dismissed first, so the result dialog below never appears beneath
				// the progress dialog.
				progressFragment?.dismiss()

				if (response.isError()) {
					ThreeButtonDialogFragment
						.newInstance("Error", response.getResponseMessage())
						.show(childFragmentManager)
				} else if (!response.isCancelled()) {
					// Pluralizes by count: 1 gives "1 pick list item removed", while 0 or 3 give
					// "0 pick list items removed" and "3 pick list items removed".
					val numRemovedMessage: String =
						response.getNumRemoved().toString() + " pick list item" +
							(if (response.getNumRemoved() == 1) "" else "s")
					ThreeButtonDialogFragment
						.newInstance(
							"Remove unused pick list entries",
							numRemovedMessage + " removed",
						).show(childFragmentManager)
				}
			}

			override fun unusedLookupItemsDeleterProgress(
				deleter: UnusedLookupItemsDeleter,
				progress: Int,
				message: String,
			) {
				// The maximum is read again from the deleter on each update, so the bar follows
				// whatever total it reports at that moment.
				if (progressFragment != null) {
					progressFragment!!.setMaxProgress(deleter.getMaxProgress())
					progressFragment!!.setProgress(progress)
					progressFragment!!.setMessage(message)
				}
			}
		}

	/**
	 * Positive button of the subscription-required dialog: it opens the in-app purchase activity
	 * named by appConstants.
	 */
	private val onNoSubscriptionForImportDialogListener =
		object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
			override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
				startActivity(
					Intent(getActivity(), appConstants.getIapActivityClass()),
				)
			}
		}

	/**
	 * The services are assigned before super.onCreate because PreferenceFragmentCompat.onCreate
	 * calls onCreatePreferences. The add helpers reached from there read appConstants, prefs and
	 * iapHelper, so putting super first would touch uninitialized lateinit properties.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		prefs = CLZApplication.getInstance().prefs
		appConstants = CLZApplication.getInstance().appConstants
		database = CLZApplication.getInstance().database
		pickListInfoProvider = CLZApplication.getInstance().pickListInfoProvider
		filePathHelper = CLZApplication.getInstance().filePathHelper
		iapHelper = CLZApplication.getInstance().iapHelper

		super.onCreate(savedInstanceState)
	}

	/**
	 * rootKey is ignored; every call builds a whole new screen from addPreferences.
	 */
	override fun onCreatePreferences(
		savedInstanceState: Bundle?,
		rootKey: String?,
	) {
		val prefMgr = getPreferenceManager()
		// The screen is created attached to the preference manager, so preferences added to it in
		// addPreferences join the same hierarchy.
		val screen = prefMgr.createPreferenceScreen(prefMgr.getContext())

		addPreferences(screen)

		setPreferenceScreen(screen)
	}

	/**
	 * Implementations call the add*Category helpers below in the order they want the categories to
	 * appear.
	 */
	abstract fun addPreferences(screen: PreferenceScreen)

	open fun getNewDeleteDatabaseWorkFragment(): DeleteDatabaseWorkFragment =
		DeleteDatabaseWorkFragment()

	/**
	 * Called by the work fragment when deletion begins; it shows an indeterminate loading dialog.
	 */
	override fun onDeleteDatabaseStart(fragment: DeleteDatabaseWorkFragment) {
		showLoading("Clearing database...", null)
	}

	fun showLoading(
		title: String,
		message: String?,
	) {
		// Removes any earlier loading dialog first, so repeated calls don't leave two dialogs
		// under the same tag.
		hideLoading()

		val loadingFragment = OldProgressDialogFragment.newInstance(title, message)
		loadingFragment.showSafely(childFragmentManager, FRAGMENT_TAG_LOADING)
	}

	/**
	 * Looks the dialog up by tag rather than keeping a reference, so a dialog recreated after a
	 * configuration change is still found.
	 */
	fun hideLoading() {
		val frag = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOADING)
		// Dismissing after the state is saved would commit a transaction, which throws
		// IllegalStateException; in that case the dialog is left showing.
		if (frag is OldProgressDialogFragment && !childFragmentManager.isStateSaved()) {
			frag.dismiss()
		}
	}

	/**
	 * The loading dialog is hidden before the owner is notified, so the owner's reaction starts
	 * from a clean screen.
	 */
	override fun onDeleteDatabaseDidEnd(fragment: DeleteDatabaseWorkFragment) {
		hideLoading()

		didClearDatabaseListener?.invoke(this)
	}

	/**
	 * Each add helper adds its category to the screen before giving the category a child, so the
	 * child joins a group that is already in the hierarchy.
	 */
	fun addClearDatabaseCategory(screen: PreferenceScreen) {
		val clearDatabaseCategory = PreferenceCategory(requireContext())
		clearDatabaseCategory.setKey("clearDatabaseCategory")
		clearDatabaseCategory.setTitle("Clear database")
		screen.addPreference(clearDatabaseCategory)

		val clearDatabase = Preference(requireContext())
		clearDatabase.setKey("clearDatabase")
		clearDatabase.setTitle("Clear Database")
		clearDatabase.setSummary(
			"Removes all " + appConstants.getCollectibleNamePlural().lowercase() + " from your local database",
		)

		clearDatabase.onPreferenceClickListener =
			Preference.OnPreferenceClickListener {
				ThreeButtonDialogFragment
					.newInstance(
						"Clear Database",
						"Do you want to remove the entire database from your device?",
						"Yes",
						"Cancel",
						null,
						clearDatabaseButtonListener,
					).show(childFragmentManager, FRAGMENT_TAG_DIALOG_CLEAR_DATABASE)
				// Returning true marks the click as handled.
				true
			}
		clearDatabaseCategory.addPreference(clearDatabase)
	}

	fun addClzCloudCategory(screen: PreferenceScreen) {
		val clzCloudCategory = PreferenceCategory(requireContext())
		clzCloudCategory.setKey("clzCloudCategory")
		clzCloudCategory.setTitle("CLZ Cloud")
		screen.addPreference(clzCloudCategory)

		val resetCloud = Preference(requireContext())
		resetCloud.setKey("resetCloud")
		resetCloud.setTitle("Update all from CLZ Cloud")
		resetCloud.setSummary(
			"Warning: only use this button when instructed by our support staff as this can corrupt your database!",
		)

		// The summary warns the user, but the real checks happen in resetCloudButtonListener after
		// confirmation.
		resetCloud.onPreferenceClickListener =
			Preference.OnPreferenceClickListener {
				ThreeButtonDialogFragment
					.newInstance(
						"Warning",
						"Are you sure you want to update all " +
							appConstants.getCollectibleNamePlural().lowercase() +
							" from CLZ Cloud?",
						"Yes",
						"Cancel",
						null,
						resetCloudButtonListener,
					).show(childFragmentManager, FRAGMENT_TAG_DIALOG_RESET_CLOUD)
				true
			}
		clzCloudCategory.addPreference(resetCloud)
	}

	fun addDiagnosticsCategory(screen: PreferenceScreen) {
		val diagnosticsCategory = PreferenceCategory(requireContext())
		diagnosticsCategory.setKey("diagnosticsCategory")
		diagnosticsCategory.setTitle("Diagnostics")
		screen.addPreference(diagnosticsCategory)

		val diagnostics = Preference(requireContext())
		diagnostics.setKey("diagnostics")
		diagnostics.setTitle("Send diagnostic information")
		diagnostics.setSummary("Note: only do this when instructed by our support staff")

		diagnostics.onPreferenceClickListener =
			Preference.OnPreferenceClickListener {
				// The mail body is iapHelper.debugInfo joined one entry per line; an empty list
				// yields an empty body.
				val debugInfo: StringBuilder = StringBuilder()
				debugInfo.append(iapHelper.debugInfo.joinToString(separator = "\n"))

				val intent =
					IntentUtils.newEmailIntent(
						requireContext(),
						appConstants,
						"License debug",
						debugInfo.toString(),
						prefs.clzUserName,
					)

				// The chooser lets the user choose the mail app instead of relying on a default
				// handler.
				startActivity(
					Intent.createChooser(
						intent,
						"Send E-Mail...",
					),
				)
				true
			}
		diagnosticsCategory.addPreference(diagnostics)
	}

	fun addManagePickListsCategeory(screen: PreferenceScreen) {
		val managePickListsCategory = PreferenceCategory(requireContext())
		// The category key says "lookupItems" while the title says pick lists; both name the same
		// entries.
		managePickListsCategory.setKey("lookupItemsCategory")
		managePickListsCategory.setTitle("Manage Pick Lists")
		screen.addPreference(managePickListsCategory)

		val removeUnusedLookupItems = Preference(requireContext())
		removeUnusedLookupItems.setKey("removeUnusedLookupItems")
		removeUnusedLookupItems.setTitle("Remove all unused pick list entries")
		removeUnusedLookupItems.setSummary("Removes all unused pick list entries from your database")

		removeUnusedLookupItems.onPreferenceClickListener =
			Preference.OnPreferenceClickListener {
				ThreeButtonDialogFragment
					.newInstance(
						"Remove unused pick list entries",
						"Do you want to remove all unused pick list entries from your database?",
						"Yes",
						"Cancel",
						null,
						removeUnusedLookupItemsListener,
					).show(childFragmentManager, FRAGMENT_TAG_DIALOG_UNUSED_LOOKUP_ITEMS)
				true
			}
		managePickListsCategory.addPreference(removeUnusedLookupItems)
	}

	fun addOldImportCategory(screen: PreferenceScreen) {
		val oldImportCategory = PreferenceCategory(requireContext())
		oldImportCategory.setKey("oldImportCategory")
		oldImportCategory.setTitle("Old Import")
		screen.addPreference(oldImportCategory)

		val oldImport = Preference(requireContext())
		oldImport.setKey("oldImport")
		oldImport.setTitle("Old Import from " + appConstants.getDesktopAppName())
		oldImport.setSummary("This is the old way of importing. This import supports less fields than CLZ Cloud syncing.")

		oldImport.onPreferenceClickListener =
			Preference.OnPreferenceClickListener {
				val license = iapHelper.getLicense()
				// Import needs either a subscription or grandfathered status; everyone else gets a
				// dialog whose third button cancels.
				if (!(license.isSubscribed || license.isGrandfathered)) {
					ThreeButtonDialogFragment
						.newInstance(
							"Subscription required",
							"In order to use the direct import you need a valid subscription.",
							"Manage subscriptions",
							null,
							"Cancel",
							onNoSubscriptionForImportDialogListener,
						).show(childFragmentManager, FRAGMENT_TAG_NO_SUBSCRIPTION_FOR_IMPORT)
				} else {
					// Started through the activity, so the result goes to the activity's
					// onActivityResult, not to this fragment. If the fragment is detached, the
					// safe call starts nothing.
					val intent = Intent(getActivity(), getDesktopImportActivityClass())
					// 578 is the request code for the desktop import
					getActivity()?.startActivityForResult(intent, 578)
				}
				true
			}
		oldImportCategory.addPreference(oldImport)
	}

	/**
	 * Tags used to show the child dialogs and the work fragment; only FRAGMENT_TAG_LOADING is
	 * looked up again, in hideLoading.
	 */
	companion object {
		const val FRAGMENT_TAG_LOADING = "FRAGMENT_TAG_LOADING"
		const val FRAGMENT_TAG_CLEAR_DATABASE_WORK = "FRAGMENT_TAG_CLEAR_DATABASE_WORK"
		const val FRAGMENT_TAG_PROGRESS = "FRAGMENT_TAG_PROGRESS"
		const val FRAGMENT_TAG_DIALOG_CLEAR_DATABASE = "FRAGMENT_TAG_DIALOG_CLEAR_DATABASE"
		const val FRAGMENT_TAG_DIALOG_RESET_CLOUD = "FRAGMENT_TAG_DIALOG_RESET_CLOUD"
		const val FRAGMENT_TAG_DIALOG_UNUSED_LOOKUP_ITEMS =
			"FRAGMENT_TAG_DIALOG_UNUSED_LOOKUP_ITEMS"
		const val FRAGMENT_TAG_NO_SUBSCRIPTION_FOR_IMPORT =
			"FRAGMENT_TAG_NO_SUBSCRIPTION_FOR_IMPORT"
	}
}
