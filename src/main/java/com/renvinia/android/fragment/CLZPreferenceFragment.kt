/*
 * Builds the app's settings screen from an XML preference resource and binds each checkbox and
 * list entry to the matching getter and setter on Prefs. Every change listener writes the new
 * value itself and returns false, so the library never stores it. Four change flags (theme,
 * template, direct import, reload main list) live in the fragment, survive state saves through the
 * bundle, and are pushed to the host activity as a result intent by recordResults after each
 * change and on resume and pause. The delete-account item runs a subscription check through
 * IapHelper and then, after confirmation, posts a delete request. Two debug items can copy the
 * database out or in when their companion flags are enabled.
 */
package com.renvinia.android.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.FileProvider
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.TemplateProvider
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.MainTemplateXSLTransformer
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.XMLQueryBuilder
import com.google.inject.Inject
import java.io.File
import org.apache.commons.io.FileUtils

/**
 * Subclasses must supply showCoreUpdateSettings and may extend recordResultsInIntent; all
 * collaborators are field-injected and must be in place before onViewCreated reads them.
 */
abstract class CLZPreferenceFragment : PreferenceFragmentCompat()
{
    @Inject private lateinit var mIapHelper: IapHelper
    @Inject private lateinit var prefs: Prefs
    @Inject private lateinit var appConstants: AppConstants
    @Inject private lateinit var appThemeProvider: AppThemeProvider
    @Inject private lateinit var templateProvider: TemplateProvider
    @Inject private lateinit var templateXslTransformer: MainTemplateXSLTransformer

    /**
     * Set from outside; when true the two backdrop checkboxes are kept coupled (see their
     * listeners).
     */
    var inTabletMode: Boolean = false
    /**
     * Set by any setting that changes list sorting or display, and reported to the host so it can
     * reload its main list.
     */
    protected var reloadMainListAfterClose: Boolean = false

    private var isThemeChanged = false
    private var isTemplateChanged = false
    private var didDirectImport = false
    /**
     * Kept as a field so refreshTemplatePreference can update it when a theme change also switches
     * the template.
     */
    private var templatePreference: ListPreference? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The fragment instance is retained across configuration changes, so its flags survive an
        // activity recreate, such as the one the theme listener triggers.
        retainInstance = true

        addPreferencesFromResource(R.xml.preferences)

        // Keys match those written in onSaveInstanceState; with no saved bundle each flag starts
        // false.
        isTemplateChanged = savedInstanceState?.getBoolean("RESULT_TEMPLATE_CHANGED") ?: false
        isThemeChanged = savedInstanceState?.getBoolean("RESULT_THEME_CHANGED") ?: false
        didDirectImport = savedInstanceState?.getBoolean("RESULT_DIRECT_IMPORT_DONE") ?: false
        reloadMainListAfterClose = savedInstanceState?.getBoolean("RESULT_RELOAD_MAIN_LIST_AFTER_CLOSE") ?: false
    }

    /**
     * Intentionally empty because onCreate already loaded the preference XML.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
    {
        // Preferences are loaded in onCreate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Both backdrop preferences are looked up first because each one's listener also changes
        // the other.
        val backdropInList = findPreference<CheckBoxPreference>(getString(R.string.pref_key_backdrop_in_list))
        val backdropBehindDetails = findPreference<CheckBoxPreference>(getString(R.string.pref_key_backdrop_behind_details))

        // The safe cast yields null when the key is absent or of another type, and the whole block
        // is then skipped.
        val manualFocus = findPreference<Preference>(getString(R.string.pref_key_scan_manual_focus)) as? CheckBoxPreference
        manualFocus?.let {
            it.isChecked = prefs.manualFocusEnabled
            // Returning false from the listener tells the library not to store the value; the
            // handler sets the checkbox and Prefs itself, so the shown state always comes from
            // Prefs.
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    it.isChecked = newValue
                    prefs.manualFocusEnabled = newValue
                }
                false
            }
        }

        val scanSound = findPreference<Preference>(getString(R.string.pref_key_scan_sound)) as? CheckBoxPreference
        scanSound?.let {
            it.isChecked = prefs.scanSoundEnabled
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    it.isChecked = newValue
                    prefs.scanSoundEnabled = newValue
                }
                false
            }
        }

        val scanVibrate = findPreference<Preference>(getString(R.string.pref_key_scan_vibrate)) as? CheckBoxPreference
        scanVibrate?.let {
            it.isChecked = prefs.scanVibrateEnabled
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    it.isChecked = newValue
                    prefs.scanVibrateEnabled = newValue
                }
                false
            }
        }

        // Entries show theme names while entry values hold theme identifiers; the initial index
        // comes from the current theme's position in that list.
        val theme = findPreference<Preference>(getString(R.string.pref_key_theme)) as? ListPreference
        theme?.let {
            it.entries = appThemeProvider.themeNamesForPreferences
            it.entryValues = appThemeProvider.themeIdentifiersForPreferences
            it.valueIndex = appThemeProvider.indexOfThemeInList(prefs.getCurrentTheme())
            // The handler saves the theme, recreates the activity so the theme applies, sets the
            // flag and records the result.
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is String) {
                    val newTheme = appThemeProvider.getThemeForIdentifier(newValue)
                    prefs.currentTheme = newTheme
                    it.summary = newTheme.themeTitle
                    activity?.recreate()
                    isThemeChanged = true

                    // save results
                    recordResults()

                    // A theme may carry a preferred template; if so it replaces the current one,
                    // and refreshTemplatePreference sets isTemplateChanged, which reaches the
                    // result intent on the next recordResults call, such as the one in onPause
                    // during the recreate.
                    val newTemplate = newTheme.preferredTemplate
                    newTemplate?.let {
                        prefs.template = newTemplate
                        refreshTemplatePreference()
                    }
                }
                false
            }
            it.summary = prefs.getCurrentTheme().themeTitle
        }

        templatePreference = findPreference<Preference>(getString(R.string.pref_key_template)) as? ListPreference
        templatePreference?.let {
            val currentTemplate = prefs.getTemplate()
            it.entries = templateProvider.getPrefEntries()
            it.entryValues = templateProvider.getPrefEntryValues()
            // The index comes from getSortedTemplates, so that list must be in the same order as
            // the entry values; a template missing from it gives -1.
            it.valueIndex = templateProvider.getSortedTemplates().indexOf(currentTemplate)
            it.summary = currentTemplate.displayName
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is String)
                {
                    // Entry values are template IDs as strings, for example "3" selects
                    // getTemplateForID(3); a non-numeric value would throw NumberFormatException.
                    val newTemplateId = Integer.parseInt(newValue)
                    val newTemplate = templateProvider.getTemplateForID(newTemplateId)
                    prefs.template = newTemplate
                    it.valueIndex = templateProvider.getSortedTemplates().indexOf(newTemplate)
                    it.summary = newTemplate.getDisplayName()
                    // Dropping the cached XSL makes the next render use the newly chosen template.
                    templateXslTransformer.invalidateCachedXSL()
                    isTemplateChanged = true

                    recordResults()
                }

                false
            }
        }

        val sortingIgnoreCollectibleSortTitle = findPreference<CheckBoxPreference>(getString(R.string.pref_key_sorting_ignore_collectible_sort_title))
        sortingIgnoreCollectibleSortTitle?.let {
            it.isChecked = prefs.getSortingIgnoreCollectibleSortTitles()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    // Sorting and display settings change how the main list looks, so each one
                    // marks it for a reload and records the result before saving the value.
                    reloadMainListAfterClose = true

                    // save results
                    recordResults()

                    it.isChecked = newValue
                    prefs.setSortingIgnoreCollectibleSortTitles(newValue)
                }
                false
            }
        }

        val sortingIgnoreLookUpItemSortName = findPreference<CheckBoxPreference>(getString(R.string.pref_key_sorting_ignore_lookupitem_sort_name))
        sortingIgnoreLookUpItemSortName?.let {
            it.isChecked = prefs.getSortingIgnoreLookUpItemSortNames()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean)
                {
                    reloadMainListAfterClose = true

                    // save results
                    recordResults()

                    it.isChecked = newValue
                    prefs.setSortingIgnoreLookUpItemSortNames(newValue)
                }
                false
            }
        }

        val displayShowCollectibleSortTitle = findPreference<CheckBoxPreference>(getString(R.string.pref_key_display_show_collectible_sort_title))
        displayShowCollectibleSortTitle?.let {
            it.isChecked = prefs.getDisplayShowSortTitles()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean)
                {
                    reloadMainListAfterClose = true

                    // save results
                    recordResults()

                    it.isChecked = newValue
                    prefs.setDisplayShowSortTitles(newValue)
                }
                false
            }
        }

        val displayShowLookupItemSortName = findPreference<CheckBoxPreference>(getString(R.string.pref_key_display_show_lookupitem_sort_name))
        displayShowLookupItemSortName?.let {
            it.isChecked = prefs.getDisplayShowSortNames()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean)
                {
                    reloadMainListAfterClose = true

                    // save results
                    recordResults()

                    it.isChecked = newValue
                    prefs.setDisplayShowSortNames(newValue)
                }
                false
            }
        }

        val shakeToShufflePref = findPreference<CheckBoxPreference>(getString(R.string.pref_key_shake_to_shuffle_enabled))
        shakeToShufflePref?.let {
            it.isChecked = prefs.isShakeToShuffleEnabled()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean)
                {
                    reloadMainListAfterClose = true

                    // save results
                    recordResults()

                    it.isChecked = newValue
                    prefs.setShakeToShuffleEnabled(newValue)
                }
                false
            }
        }

        backdropInList?.let {
            it.isChecked = prefs.getShowBackdropOnList()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean)
                {
                    reloadMainListAfterClose = true

                    // save results
                    recordResults()

                    it.isChecked = newValue
                    prefs.setShowBackdropOnList(newValue)

                    // In tablet mode, turning on the backdrop in the list also forces the backdrop
                    // behind details on, so in-list on implies behind-details on.
                    if (inTabletMode && newValue)
                    {
                        backdropBehindDetails?.isChecked = true
                        prefs.setShowBackdropBehindDetails(true)
                    }
                }
                false
            }
        }

        backdropBehindDetails?.let {
            it.isChecked = prefs.getShowBackdropBehindDetails()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean)
                {
                    reloadMainListAfterClose = true

                    // save results
                    recordResults()

                    it.isChecked = newValue
                    prefs.setShowBackdropBehindDetails(newValue)

                    // Mirror rule: turning off the details backdrop in tablet mode also turns off
                    // the list backdrop, keeping the same pairing; for example list on plus
                    // details off can never stand in tablet mode.
                    if (inTabletMode && !newValue)
                    {
                        backdropInList?.isChecked = false
                        prefs.setShowBackdropOnList(false)
                    }
                }
                false
            }
        }

        val downloadBackCovers = findPreference<CheckBoxPreference>(getString(R.string.pref_key_download_backcovers))
        downloadBackCovers?.let {
            it.isChecked = prefs.downloadBackCoversEnabled()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    it.isChecked = newValue
                    prefs.setDownloadBackCoversEnabled(newValue)
                }
                false
            }
        }

        val showIndexInUi = findPreference<Preference>(getString(R.string.pref_key_show_index_in_ui)) as? CheckBoxPreference
        showIndexInUi?.let {
            it.isChecked = prefs.getShowIndexInUi()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    it.isChecked = newValue
                    prefs.setShowIndexInUi(newValue)
                }
                false
            }
        }

        val showMyRatingInUi = findPreference<Preference>(getString(R.string.pref_key_show_my_rating_in_ui)) as? CheckBoxPreference
        showMyRatingInUi?.let {
            it.isChecked = prefs.getShowMyRatingInUi()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    it.isChecked = newValue
                    prefs.setShowMyRatingInUi(newValue)
                }
                false
            }
        }

        val showPackageUpdateSettings = findPreference<Preference>(getString(R.string.pref_key_show_core_update_settings))
        // Returning true marks the click as handled; what the screen shows is up to the subclass.
        showPackageUpdateSettings?.setOnPreferenceClickListener {
            showCoreUpdateSettings()
            true
        }

        val showOnScreenSyncButton = findPreference<CheckBoxPreference>(getString(R.string.pref_key_show_on_screen_sync_button))
        showOnScreenSyncButton?.let {
            it.isChecked = prefs.getShowOnScreenSyncButton()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    it.isChecked = newValue
                    prefs.setShowOnScreenSyncButton(newValue)
                }
                false
            }
        }

        val showBackupSuggestionBar = findPreference<CheckBoxPreference>(getString(R.string.pref_key_show_backup_suggestion_bar))
        showBackupSuggestionBar?.let { pref ->
            pref.isChecked = prefs.getShowBackupSuggestionBar()
            pref.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    pref.isChecked = newValue
                    prefs.showBackupSuggestionBar = newValue
                }
                false
            }
        }

        val deleteClzAccount = findPreference<Preference>(getString(R.string.pref_key_delete_clz_account))
        // Starts the account deletion flow with a subscription check rather than deleting
        // directly.
        deleteClzAccount?.setOnPreferenceClickListener {
            sendDeleteClzAccountRequest()
            true
        }

        // Runs only when the companion flag is true; both debug flags are false, so neither extra
        // item is added.
        if (DEBUG_SENDDB)
        {
            val sendDb = Preference(context!!)
            sendDb.title = "Send Database"
            sendDb.setOnPreferenceClickListener {
                // Copies the app database file named "database" into the external files directory,
                // then shares that copy by email through a FileProvider URI.
                val externalFilesDir = activity!!.getExternalFilesDir(null)!!

                val filesDir = externalFilesDir.absolutePath

                // A failed copy is only printed, and the share intent is still sent with whatever
                // file exists at that path.
                try { FileUtils.copyFile(activity!!.getDatabasePath("database"), File(filesDir + File.separator + "clzdebugdb.sqlite")) } catch (e: Exception) { e.printStackTrace() }

                // The authority is the package name plus ".provider" and must match a FileProvider
                // authority, or getUriForFile throws.
                val fileUri = FileProvider.getUriForFile(context!!, context!!.packageName + ".provider", File(filesDir + File.separator + "clzdebugdb.sqlite"))

                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "vnd.android.cursor.dir/email"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(appConstants.supportEmailAddress))
                intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                intent.putExtra(Intent.EXTRA_SUBJECT, "Sending Android Database")
                // The read grant lets the receiving mail app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The request code 1234 is not handled in onActivityResult, so the outcome of the
                // send is ignored.
                startActivityForResult(Intent.createChooser(intent, "Send email..."), 1234)
                false
            }
            preferenceScreen.addPreference(sendDb)
        }

        if (DEBUG_IMPORTDB)
        {
            val importDb = Preference(context!!)
            importDb.title = "Import Database"
            importDb.setOnPreferenceClickListener {

                // Search order for the import file: each storage location's Android/media folder,
                // then each location's root, then the app's external files directory; the first
                // existing file wins.
                var finalFile: File? = null

                val allStorageLocations = FilePathHelper.getAllStorageLocations()

                for (defFile in allStorageLocations.values) {
                    val file = File(defFile.absolutePath + File.separator + "Android" + File.separator + "media" + File.separator + "clzimport.sqlite")
                    Log.d(LOG, file.absolutePath)
                    if (file.exists()) {
                        finalFile = file
                        break
                    }
                }

                if (finalFile == null) {
                    for (defFile in allStorageLocations.values) {
                        if (finalFile != null) break
                        val file = File(defFile.absolutePath + File.separator + "clzimport.sqlite")
                        Log.d(LOG, file.absolutePath)
                        if (file.exists()) {
                            finalFile = file
                            break
                        }
                    }
                }

                // Fallback to the app's own external files directory, which can be null when
                // storage is unavailable.
                if (finalFile == null)
                {
                    val externalFilesDir = activity!!.getExternalFilesDir(null)

                    val filesDir = externalFilesDir?.absolutePath

                    val file = File(filesDir.toString() + File.separator + "clzimport.sqlite")
                    if (file != null && file.exists()) { finalFile = file }
                }

                // With no file found the click ends here with a message and the database is
                // untouched.
                if (finalFile == null) {
                    CLZSnackBar.showSnackBar(activity, "Could not find import file", 0)
                    return@setOnPreferenceClickListener false
                }

                try {
                    // Overwrites the live database file with the import file.
                    FileUtils.copyFile(finalFile, activity!!.getDatabasePath("database"))
                    CLZSnackBar.showSnackBar(activity, "Import OK", 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    CLZSnackBar.showSnackBar(activity, "Import Failed", 0)
                }

                // The import file is deleted whether the copy succeeded or failed.
                finalFile.delete()

                false
            }
            preferenceScreen.addPreference(importDb)
        }
    }

    /**
     * Re-records the result on resume so the host always sees the latest flags.
     */
    override fun onResume()
    {
        super.onResume()
        recordResults()
    }

    /**
     * Recording again on pause keeps the result current if the activity finishes without another
     * change.
     */
    override fun onPause()
    {
        super.onPause()
        recordResults()
    }

    /**
     * Shows a loading dialog, asks IapHelper about recurring subscriptions, and lets the callback
     * decide the next dialog.
     */
    private fun sendDeleteClzAccountRequest()
    {
        (activity as? RoboORMSherlockActivity)?.showIndeterminateLoadingDialog()

        // The callback first hides the loading dialog, then picks a dialog by response code.
        val purchaseListener: (CLZResponse) -> Unit = { response ->
            (activity as? RoboORMSherlockActivity)?.hideIndeterminateLoadingDialog()

            when(response.responseCode)
            {
                // Codes 11 and 12 both lead to the credentials failure message.
                11,
                12 ->
                {
                    ThreeButtonDialogFragment.newInstance("Request Failed", "Incorrect username/password combination.\nPlease log out, then log in again using the correct credentials.").show(childFragmentManager)
                }

                // Code 310 asks for confirmation; only "Yes" runs deleteAccountListener and sends
                // the delete request.
                310 ->
                {
                    ThreeButtonDialogFragment.newInstance("Delete CLZ Account",
                                                          "Are you sure you want to delete your CLZ Account?\nThis will delete your account, your cloud data and all your CLZ subscriptions: mobile, desktop and web-based.",
                                                          "Yes", null, "Cancel", deleteAccountListener).show(childFragmentManager)
                }

                // Code 311 blocks deletion and offers manageSubscriptionsListener to open the
                // subscriptions page.
                311 ->
                {
                    ThreeButtonDialogFragment.newInstance("Request Failed",
                                                          "You still have ongoing subscriptions. Please cancel your ongoing subscriptions first.",
                                                          "Manage subscription", null, "Cancel", manageSubscriptionsListener).show(childFragmentManager)
                }

                else -> ThreeButtonDialogFragment.newInstance("Error", response.responseMessage).show(childFragmentManager)
            }
        }

        // The listener is passed in; every UI step after this happens in its callback.
        mIapHelper.checkRecurring(purchaseListener)
    }

    /**
     * Declared after sendDeleteClzAccountRequest but set during construction, so it already exists
     * before any dialog can use it.
     */
    private val deleteAccountListener = ThreeButtonDialogFragment.OnPositiveButtonClickListener { _ ->
        (activity as? RoboORMSherlockActivity)?.showIndeterminateLoadingDialog()

        // Builds a "delete_account" query from the app name, stored credentials (empty strings
        // when unset), the three-part app version and the device size string.
        val vars = XMLQueryBuilder.XMLQueryBuilderVars(
            "delete_account",
            appConstants.connectUtilAppName,
            prefs.clzUserName ?: "",
            prefs.clzPassword ?: "",
            ContextUtils.threeNumberAppVersionString(context),
            ContextUtils.getDeviceSizeForContext(context).xmlString)

        val xmlQueryBuilder = XMLQueryBuilder(vars)

        // Sent as a POST; the loading dialog is hidden in the callback whatever the outcome.
        QueryExecutor.executeQuery(context, "https://validate.service.example/mobile/app", xmlQueryBuilder.queryString(), QueryExecutor.QueryType.POST, true, CLZResponse.DefaultParser())
        { _, response ->
            (activity as? RoboORMSherlockActivity)?.hideIndeterminateLoadingDialog()

            // The server's message is shown in both branches, only the title differs.
            if (response.isError)
            {
                ThreeButtonDialogFragment.newInstance("Error", response.responseMessage).show(childFragmentManager)
            }
            else
            {
                ThreeButtonDialogFragment.newInstance("Deletion requested", response.responseMessage).show(childFragmentManager)
            }
        }
    }

    /**
     * Opens the Google Play subscriptions page so the user can cancel subscriptions before
     * retrying deletion.
     */
    private val manageSubscriptionsListener = ThreeButtonDialogFragment.OnPositiveButtonClickListener { _ ->

        val url = "https://play.google.com/store/account/subscriptions"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * Each call builds a fresh intent and replaces the host activity's result, always using result
     * code 231, so the last call wins; it does nothing when the fragment is detached.
     */
    protected fun recordResults()
    {
        val intent = Intent()
        recordResultsInIntent(intent)
        activity?.setResult(231, intent)
    }

    /**
     * Subclasses that add extras should call super so the four flags are still included.
     */
    open fun recordResultsInIntent(intent: Intent)
    {
        intent.putExtra("RESULT_THEME_CHANGED", isThemeChanged)
        intent.putExtra("RESULT_TEMPLATE_CHANGED", isTemplateChanged)
        intent.putExtra("RESULT_DIRECT_IMPORT_DONE", didDirectImport)
        intent.putExtra("RESULT_RELOAD_MAIN_LIST_AFTER_CLOSE", reloadMainListAfterClose)
    }

    /**
     * Uses the same keys as the result extras so onCreate can restore them.
     */
    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        outState.putBoolean("RESULT_THEME_CHANGED", isThemeChanged)
        outState.putBoolean("RESULT_TEMPLATE_CHANGED", isTemplateChanged)
        outState.putBoolean("RESULT_DIRECT_IMPORT_DONE", didDirectImport)
        outState.putBoolean("RESULT_RELOAD_MAIN_LIST_AFTER_CLOSE", reloadMainListAfterClose)
    }

    /**
     * Syncs the template list with Prefs after the theme listener changed the template, and clears
     * the XSL cache as a direct template change does.
     */
    private fun refreshTemplatePreference()
    {
        val currentTemplate = prefs.getTemplate()
        templatePreference?.valueIndex = templateProvider.getSortedTemplates().indexOf(currentTemplate)
        templatePreference?.summary = currentTemplate.displayName
        templateXslTransformer.invalidateCachedXSL()
        isTemplateChanged = true
    }

    /**
     * Only request code 578 with result code 1 counts as a finished direct import; any other
     * result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // The flag is recorded at once so the host learns of the import even if nothing else
        // changes.
        if (requestCode == 578 && resultCode == 1)
        {
            didDirectImport = true
            recordResults()
        }
    }

    /**
     * Subclasses provide the screen or action opened from the core update settings item.
     */
    abstract fun showCoreUpdateSettings()

    companion object
    {
        // Log tag used by the debug import item when printing candidate file paths.
        private val LOG = CLZPreferenceFragment::class.java.simpleName

        private const val DEBUG_IMPORTDB = false
        private const val DEBUG_SENDDB = false
    }
}
