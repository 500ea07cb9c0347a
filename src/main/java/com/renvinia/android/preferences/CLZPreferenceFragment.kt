/*
 * Base settings screen fragment that loads the preference XML in onCreate and wires each entry to
 * a value in Prefs in onViewCreated. Each control starts from the stored value. Its change
 * listener writes the new value back itself and returns false, so the library does not store it a
 * second time. Changes that the rest of the app must notice set flags on an activity-scoped
 * CLZPreferenceViewModel, which the host activity can read. The fragment also runs a two-step
 * account-deletion flow: first a recurring-subscription check through IapHelper, then a
 * confirmation dialog, then a server request, with the host's loading dialog shown while each step
 * is pending. Callers pass the tablet flag through setArguments before the fragment is added, and
 * subclasses must implement showCoreUpdateSettings.
 */
package com.renvinia.android.preferences

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.showSafely
import com.renvinia.android.TemplateProvider
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.enums.TimeDisplayFormat
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment.OnPositiveButtonClickListener
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.MainTemplateXSLTransformer
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.XMLQueryBuilder
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.getForcePhoneLayout
import com.renvinia.android.util.setForcePhoneLayout
import java.io.File
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils

/**
 * Abstract, so a concrete subclass must supply showCoreUpdateSettings. Its host activity must be a
 * CLZPreferenceActivity for one click handler, and a RoboORMSherlockActivity for loading dialogs
 * to appear.
 */
abstract class CLZPreferenceFragment : PreferenceFragmentCompat() {

    /**
     * Read from the application singleton when the fragment object is constructed. It is open, so
     * a subclass can supply a different Prefs or AppConstants.
     */
    open val prefs: Prefs = CLZApplication.instance.prefs
    open val appConstants: AppConstants = CLZApplication.instance.appConstants
    private val templateProvider: TemplateProvider = CLZApplication.instance.templateProvider
    private val templateXslTransformer: MainTemplateXSLTransformer = CLZApplication.instance.mainTemplateXSLTransformer
    private val appThemeProvider: AppThemeProvider = CLZApplication.instance.appThemeProvider
    private val mIapHelper: IapHelper = CLZApplication.instance.iapHelper

    /**
     * Kept as a field so refreshTemplatePreference can update the template list after a theme
     * change picks a template. It stays null until onViewCreated runs, or if the XML has no
     * template entry.
     */
    private var templatePreference: ListPreference? = null

    /**
     * Scoped to the activity, so every fragment in the host shares this instance.
     * Activity.recreate keeps activity ViewModels, so flags set here survive the theme-change
     * recreation below.
     */
    val viewModel: CLZPreferenceViewModel by activityViewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The argument is copied only on first creation; after a restore, the value already held
        // by the shared ViewModel is kept. With no arguments bundle the flag defaults to false.
        if (savedInstanceState == null) {
            viewModel.inTabletMode = this.arguments?.getBoolean(ARG_IN_TABLET_MODE) ?: false
        }

        // Preferences are inflated here rather than in onCreatePreferences, which is empty. They
        // exist before onViewCreated looks them up by key.
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both backdrop switches are fetched up front because each one's listener can also change
        // the other.
        val backdropOnListPref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_backdrop_in_list))
        val backdropBehindDetailsPref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_backdrop_behind_details))

        // The safe cast skips the whole block when the key is missing or the entry is not a
        // switch. The same pattern guards the other entries.
        val scanSoundPref = findPreference<Preference>(getString(R.string.pref_key_scan_sound)) as? SwitchPreferenceCompat
        if (scanSoundPref != null) {
            scanSoundPref.isChecked = prefs.scanSoundEnabled
            // Returning false tells the library not to apply or persist newValue itself. The
            // listener sets isChecked by hand and writes through Prefs instead. For example,
            // toggling on gives newValue true, so the switch shows checked and scanSoundEnabled
            // becomes true. Every switch listener below follows this pattern.
            scanSoundPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    scanSoundPref.isChecked = newValue
                    prefs.scanSoundEnabled = newValue
                }
                false
            }
        }

        val scanVibratePref = findPreference<Preference>(getString(R.string.pref_key_scan_vibrate)) as? SwitchPreferenceCompat
        if (scanVibratePref != null) {
            scanVibratePref.isChecked = prefs.scanVibrateEnabled
            scanVibratePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    scanVibratePref.isChecked = newValue
                    prefs.scanVibrateEnabled = newValue
                }
                false
            }
        }

        val themePref = findPreference<Preference>(getString(R.string.pref_key_theme)) as? ListPreference
        if (themePref != null) {
            // Entry labels and entry values come from the same provider. setValueIndex then
            // selects the current theme by its position in that list.
            themePref.entries = appThemeProvider.getThemeNamesForPreferences()
            themePref.entryValues = appThemeProvider.themeIdentifiersForPreferences

            themePref.setValueIndex(appThemeProvider.indexOfThemeInList(prefs.getCurrentTheme()))
            // On a change, the identifier is mapped back to a theme, stored, and shown as the
            // summary. The activity is then recreated so the new theme applies.
            themePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is String) {
                    val newTheme = appThemeProvider.getThemeForIdentifier(newValue)
                    prefs.setCurrentTheme(newTheme)
                    themePref.summary = newTheme.themeTitle
                    activity?.recreate()
                    // Set after recreate is requested. The activity-scoped ViewModel outlives the
                    // recreation, so the flag is still there afterwards.
                    viewModel.isThemeChanged = true

                    // A theme with a preferred template also switches the stored template.
                    // refreshTemplatePreference then syncs the template list, clears the cached
                    // XSL and flags the template change.
                    val preferredTemplate = newTheme.preferredTemplate
                    if (preferredTemplate != null) {
                        prefs.setTemplate(preferredTemplate)
                        refreshTemplatePreference()
                    }
                }
                // The value and summary were already set by hand, so the default update is
                // suppressed.
                false
            }
            themePref.summary = prefs.getCurrentTheme().themeTitle
        }

        templatePreference = findPreference<Preference>(getString(R.string.pref_key_template)) as? ListPreference
        val prefTemplatePref = templatePreference
        if (prefTemplatePref != null) {
            // The summary and selected index are both derived from the stored template, so the
            // list opens in step with Prefs.
            val mainTemplate = prefs.getTemplate()
            prefTemplatePref.entries = templateProvider.prefEntries
            prefTemplatePref.entryValues = templateProvider.prefEntryValues
            prefTemplatePref.setValueIndex(templateProvider.sortedTemplates.indexOf(mainTemplate))
            prefTemplatePref.summary = mainTemplate.displayName
            prefTemplatePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is String) {
                    // Entry values are template IDs in string form. For example, "3" parses to 3
                    // and is then looked up through the provider. A non-numeric value would make
                    // parseInt throw.
                    val templateID = Integer.parseInt(newValue)
                    val template = templateProvider.getTemplateForID(templateID)
                    prefs.setTemplate(template)
                    prefTemplatePref.setValueIndex(templateProvider.sortedTemplates.indexOf(template))
                    prefTemplatePref.summary = template.displayName
                    // The cached stylesheet is cleared so that the next transform uses the newly
                    // chosen template.
                    templateXslTransformer.invalidateCachedXSL()
                    viewModel.isTemplateChanged = true
                }
                false
            }
        }

        val sortingIgnoreCollectibleSortTitlePref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_sorting_ignore_collectible_sort_title))
        if (sortingIgnoreCollectibleSortTitlePref != null) {
            sortingIgnoreCollectibleSortTitlePref.isChecked = prefs.sortingIgnoreCollectibleSortTitles
            sortingIgnoreCollectibleSortTitlePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    // Sorting changes affect the main list, so it is marked for reload when
                    // settings close. Display, shuffle, backdrop, index and time-format changes
                    // set the same flag.
                    viewModel.reloadMainListAfterClose = true
                    sortingIgnoreCollectibleSortTitlePref.isChecked = newValue
                    prefs.sortingIgnoreCollectibleSortTitles = newValue
                }
                false
            }
        }

        val sortingIgnoreLookupItemSortNamePref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_sorting_ignore_lookupitem_sort_name))
        if (sortingIgnoreLookupItemSortNamePref != null) {
            sortingIgnoreLookupItemSortNamePref.isChecked = prefs.sortingIgnoreLookUpItemSortNames
            sortingIgnoreLookupItemSortNamePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    viewModel.reloadMainListAfterClose = true
                    sortingIgnoreLookupItemSortNamePref.isChecked = newValue
                    prefs.sortingIgnoreLookUpItemSortNames = newValue
                }
                false
            }
        }


        val displayShowCollectibleTitlePref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_display_show_collectible_sort_title))
        if (displayShowCollectibleTitlePref != null) {
            displayShowCollectibleTitlePref.isChecked = prefs.getDisplayShowSortTitles()
            displayShowCollectibleTitlePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    viewModel.reloadMainListAfterClose = true
                    displayShowCollectibleTitlePref.isChecked = newValue
                    prefs.setDisplayShowSortTitles(newValue)
                }
                false
            }
        }


        val displayShowLookupItemSortNamePref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_display_show_lookupitem_sort_name))
        if (displayShowLookupItemSortNamePref != null) {
            displayShowLookupItemSortNamePref.isChecked = prefs.getDisplayShowSortNames()
            displayShowLookupItemSortNamePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    viewModel.reloadMainListAfterClose = true
                    displayShowLookupItemSortNamePref.isChecked = newValue
                    prefs.setDisplayShowSortNames(newValue)
                }
                false
            }
        }

        val shakeToShufflePref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_shake_to_shuffle_enabled))
        if (shakeToShufflePref != null) {
            shakeToShufflePref.isChecked = prefs.isShakeToShuffleEnabled
            shakeToShufflePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    viewModel.reloadMainListAfterClose = true
                    shakeToShufflePref.isChecked = newValue
                    prefs.isShakeToShuffleEnabled = newValue
                }
                false
            }
        }

        if (backdropOnListPref != null) {
            backdropOnListPref.isChecked = prefs.getShowBackdropOnList()
            backdropOnListPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    viewModel.reloadMainListAfterClose = true
                    backdropOnListPref.isChecked = newValue
                    prefs.setShowBackdropOnList(newValue)

                    // In tablet mode the two backdrop settings are kept consistent: turning the
                    // list backdrop on forces the details backdrop on. For example, with both off,
                    // enabling the list backdrop ends with both stored as true.
                    if (viewModel.inTabletMode && newValue) {
                        backdropBehindDetailsPref?.isChecked = true
                        prefs.setShowBackdropBehindDetails(true)
                    }
                }
                false
            }
        }

        if (backdropBehindDetailsPref != null) {
            backdropBehindDetailsPref.isChecked = prefs.getShowBackdropBehindDetails()
            backdropBehindDetailsPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    viewModel.reloadMainListAfterClose = true
                    backdropBehindDetailsPref.isChecked = newValue
                    prefs.setShowBackdropBehindDetails(newValue)

                    // The reverse rule: in tablet mode, turning the details backdrop off also
                    // turns the list backdrop off. So "list on" always implies "details on" while
                    // in tablet mode.
                    if (viewModel.inTabletMode && !newValue) {
                        backdropOnListPref?.isChecked = false
                        prefs.setShowBackdropOnList(false)
                    }
                }
                false
            }
        }

        // Unlike the list-display switches, this one and the rating, sync-button and backup-bar
        // switches only write Prefs and set no ViewModel flag.
        val downloadBackCoversPref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_download_backcovers))
        if (downloadBackCoversPref != null) {
            downloadBackCoversPref.isChecked = prefs.downloadBackCoversEnabled()
            downloadBackCoversPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    downloadBackCoversPref.isChecked = newValue
                    prefs.setDownloadBackCoversEnabled(newValue)
                }
                false
            }
        }


        val showIndexInUIPref = findPreference<Preference>(getString(R.string.pref_key_show_index_in_ui)) as? SwitchPreferenceCompat
        if (showIndexInUIPref != null) {
            showIndexInUIPref.isChecked = prefs.getShowIndexInUi()
            showIndexInUIPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    viewModel.reloadMainListAfterClose = true
                    showIndexInUIPref.isChecked = newValue
                    prefs.setShowIndexInUi(newValue)
                }
                false
            }
        }

        val showMyRatingInUIPref = findPreference<Preference>(getString(R.string.pref_key_show_my_rating_in_ui)) as? SwitchPreferenceCompat
        if (showMyRatingInUIPref != null) {
            showMyRatingInUIPref.isChecked = prefs.getShowMyRatingInUi()
            showMyRatingInUIPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    showMyRatingInUIPref.isChecked = newValue
                    prefs.setShowMyRatingInUi(newValue)
                }
                false
            }
        }

        val showCoreUpdateSettingsPref = findPreference<Preference>(getString(R.string.pref_key_show_core_update_settings))
        // Returning true marks the click as handled. The subclass decides what
        // showCoreUpdateSettings opens.
        showCoreUpdateSettingsPref?.setOnPreferenceClickListener {
            showCoreUpdateSettings()
            true
        }

        val onScreenSyncButtonPref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_show_on_screen_sync_button))
        if (onScreenSyncButtonPref != null) {
            onScreenSyncButtonPref.isChecked = prefs.showOnScreenSyncButton
            onScreenSyncButtonPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    onScreenSyncButtonPref.isChecked = newValue
                    prefs.showOnScreenSyncButton = newValue
                }
                false
            }
        }

        val showBackupSuggestionsBarPref = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_show_backup_suggestion_bar))
        if (showBackupSuggestionsBarPref != null) {
            showBackupSuggestionsBarPref.isChecked = prefs.showBackupSuggestionBar
            showBackupSuggestionsBarPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    showBackupSuggestionsBarPref.isChecked = newValue
                    prefs.showBackupSuggestionBar = newValue
                }
                false
            }
        }

        val deleteClzAccountPref = findPreference<Preference>(getString(R.string.pref_key_delete_clz_account))
        // Starts the deletion flow with the subscription check; nothing is deleted until the user
        // confirms later.
        deleteClzAccountPref?.setOnPreferenceClickListener {
            sendDeleteClzAccountRequest()
            true
        }

        val showEbayPreferencesPref = findPreference<Preference>(getString(R.string.pref_key_show_ebay_preferences))
        showEbayPreferencesPref?.setOnPreferenceClickListener {
            (activity as CLZPreferenceActivity).showEbayPreferences()
            true
        }


        // A non-null cast, so the preference XML must contain this key or onViewCreated throws
        // here.
        val timeDisplayFormatPref = findPreference<Preference>(getString(R.string.pref_key_time_display_format)) as Preference
        timeDisplayFormatPref.summary = prefs.timeDisplayFormat.displayName
        timeDisplayFormatPref.setOnPreferenceClickListener {
            // The current format id is passed so the dialog can start on it. The show tag is the
            // same string as the result key used below.
            val dialog = TimeDisplayFormatDialogFragment.newInstance(prefs.timeDisplayFormat.id)
            dialog.showSafely(childFragmentManager, "TimeDisplayFormatDialogFragment")
            true
        }
        // Tied to viewLifecycleOwner, the listener is dropped when the view is destroyed and
        // registered again on the next onViewCreated. The result bundle is handed to
        // onTimeDisplayFormatResult with the entry, so it can update the summary.
        childFragmentManager.setFragmentResultListener("TimeDisplayFormatDialogFragment", viewLifecycleOwner) { s, bundle ->
            onTimeDisplayFormatResult(timeDisplayFormatPref, s, bundle)
        }

        val forcePhoneLayoutPref = findPreference<Preference>(getString(R.string.pref_key_force_phone_layout)) as? SwitchPreferenceCompat
        if (forcePhoneLayoutPref != null) {
            forcePhoneLayoutPref.isChecked = prefs.getForcePhoneLayout()
            forcePhoneLayoutPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    forcePhoneLayoutPref.isChecked = newValue
                    prefs.setForcePhoneLayout(newValue)
                    // Marks that the layout mode changed, so the host can respond after the
                    // setting is saved.
                    viewModel.didChangeLayout = true
                }
                false
            }
        }

        if (DEBUG_SENDDB) {
            val sendDatabasePref = Preference(requireContext()).apply {
                title = "Send Database"
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    val sendDirectory = requireActivity().getExternalFilesDir(null)!!.absolutePath

                    try {
                        FileUtils.copyFile(requireActivity().getDatabasePath("database")
                                , File("$sendDirectory${File.separator}clzdebugdb.sqlite"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val dbFile = "$sendDirectory${File.separator}clzdebugdb.sqlite"
                    val dbUri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", File(dbFile))

                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "vnd.android.cursor.dir/email"
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(appConstants.supportEmailAddress))
                    intent.putExtra(Intent.EXTRA_STREAM, dbUri)
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Sending Android Database")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    startActivityForResult(Intent.createChooser(intent, "Send email..."), 1234)
                    false
                }
            }
            this.preferenceScreen.addPreference(sendDatabasePref)
        }


        if (DEBUG_IMPORTDB) {
            val importDatabasePref = Preference(requireContext()).apply {
                title = "Import Database"
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    var dbFile: File? = null
                    val allStorageLocations = FilePathHelper.getAllStorageLocations()

                    for (entry in allStorageLocations.values) {
                        val candidate = File(entry.absolutePath + File.separator + "Android" + File.separator + "media" + File.separator + "clzimport.sqlite")
                        Log.d(LOG, candidate.absolutePath)
                        if (candidate.exists()) {
                            dbFile = candidate
                            break
                        }
                    }

                    if (dbFile == null) {
                        for (entry in allStorageLocations.values) {
                            val i = entry.absolutePath + File.separator + "clzimport.sqlite"
                            val candidate = File(i)

                            Log.d(LOG, candidate.absolutePath)

                            if (candidate.exists()) {
                                dbFile = candidate
                                break
                            }
                        }
                    }

                    if (dbFile == null) {
                        dbFile = File(requireActivity().getExternalFilesDir(null)?.absolutePath + File.separator + "clzimport.sqlite")
                        if (!dbFile.exists()) {
                            dbFile = null
                        }
                    }

                    if (dbFile == null) {
                        CLZSnackBar.showSnackBar(activity, "Could not find import file", 0)
                    } else {
                        try {
                            FileUtils.copyFile(dbFile, requireActivity().getDatabasePath("database"))
                            CLZSnackBar.showSnackBar(activity, "Import OK", 0)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            CLZSnackBar.showSnackBar(activity, "Import Failed", 0)
                        }

                        dbFile.delete()
                    }
                    false
                }
            }
            this.preferenceScreen.addPreference(importDatabasePref)
        }

        // With clipping off, list rows draw into the bottom padding added below while still
        // scrolling past it.
        listView.clipToPadding = false

        // The callback receives the view's original padding, so each inset dispatch recomputes
        // from that base instead of adding onto padding already applied.
        listView.doOnApplyWindowInsetsPadding { _, insets, initialPadding ->
            listView.applyInsetsPadding(insets, initialPadding)
        }
    }


    private fun onTimeDisplayFormatResult(preference: Preference, s: String, bundle: Bundle) {
        // The picked id is read from the dialog's result bundle and mapped to a TimeDisplayFormat.
        // It is then stored and shown as the summary; the request key s is not used.
        val id = EnumSingleChoiceDialogFragment.getPickedId(bundle)
        val timeDisplayFormat = TimeDisplayFormat.fromId(id)
        prefs.timeDisplayFormat = timeDisplayFormat
        preference.summary = timeDisplayFormat.displayName

        viewModel.reloadMainListAfterClose = true
    }


    private fun View.applyInsetsPadding(insets: WindowInsetsCompat, initialPadding: InitialPadding) {
        val maxInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        // The bottom padding is the original bottom padding plus the system-bar inset. For
        // example, 16 px original and a 48 px navigation bar give 64 px. Other sides keep their
        // current padding.
        val bottomPadding: Int = initialPadding.bottom + maxInsets.bottom
        this.updatePadding(bottom = bottomPadding)
    }


    /**
     * Called when the core-update entry is clicked; each subclass decides what to show.
     */
    abstract fun showCoreUpdateSettings()


    /**
     * Repeats the template listener's follow-up steps, but starts from the template already stored
     * in Prefs. The theme listener uses it after setting a preferred template.
     */
    private fun refreshTemplatePreference() {
        val mainTemplate = prefs.getTemplate()
        templatePreference?.setValueIndex(templateProvider.sortedTemplates.indexOf(mainTemplate))
        templatePreference?.summary = mainTemplate.displayName
        templateXslTransformer.invalidateCachedXSL()
        viewModel.isTemplateChanged = true
    }


    /**
     * The positive-button action of the confirmation dialog shown for response code 310. It sends
     * the actual deletion request.
     */
    private val deleteAccountListener: OnPositiveButtonClickListener = object : OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
            // If the fragment is no longer attached there is no context, and the request is
            // skipped.
            val localContext = context ?: return

            val hostActivity = this@CLZPreferenceFragment.activity as? RoboORMSherlockActivity
            hostActivity?.showIndeterminateLoadingDialog()

            // The request is built as a "delete_account" action. It carries the app name, the
            // three-part app version and the device-size string.
            val xmlQueryBuilderVars = XMLQueryBuilder.XMLQueryBuilderVars("delete_account", appConstants.connectUtilAppName
                    , ContextUtils.threeNumberAppVersionString(localContext), ContextUtils.getDeviceSizeForContext(localContext).xmlString)
            val queryBuilder = XMLQueryBuilder(xmlQueryBuilderVars)

            // Runs in the fragment's lifecycle scope, so the request and the dialogs after it stop
            // if the fragment is destroyed.
            lifecycleScope.launch {
                val responseExecutor = QueryExecutor.mangledQuery(localContext, appConstants.connectUtilAppName, prefs
                        , "https://validate.vendor.example/mobile/app", queryBuilder.queryString(), CLZResponse.DefaultParser())

                // The activity is looked up again after the request, since the host may have
                // changed or gone in the meantime. The safe cast just skips hiding when there is
                // no suitable host.
                val hostActivity2 = this@CLZPreferenceFragment.activity as? RoboORMSherlockActivity
                hostActivity2?.hideIndeterminateLoadingDialog()

                if (responseExecutor.isError) {
                    // An error response gets the generic error dialog, which may be null and then
                    // shows nothing. A success shows the server's own message in a confirmation
                    // dialog.
                    val errorDialog = QueryExecutor.getNewGenericErrorDialogForResponse(responseExecutor)
                    errorDialog?.show(childFragmentManager)
                } else {
                    val confirmationDialog = ThreeButtonDialogFragment.newInstance("Deletion requested", responseExecutor.responseMessage)
                    confirmationDialog.show(childFragmentManager)
                }
            }
        }
    }


    private fun sendDeleteClzAccountRequest() {
        // The loading dialog is shown before the check and hidden once it returns, whatever the
        // result.
        val hostActivity = activity as? RoboORMSherlockActivity
        hostActivity?.showIndeterminateLoadingDialog()

        lifecycleScope.launch {
            // Asks IapHelper about recurring subscriptions. Its response code picks which dialog
            // follows.
            val checkResult = mIapHelper.checkRecurring()

            val hostActivity2 = activity as? RoboORMSherlockActivity
            hostActivity2?.hideIndeterminateLoadingDialog()

            // 311: subscriptions still running, 11/12: bad credentials, 310: deletion allowed
            when (checkResult.responseCode) {
                311 -> {
                    // Offers a positive "Manage subscription" button wired to
                    // manageSubscriptionsListener, plus a Cancel button.
                    val resultsDialog = ThreeButtonDialogFragment.newInstance(
                            "Request Failed",
                            "You still have ongoing subscriptions. Please cancel your ongoing subscriptions first.",
                            "Manage subscription",
                            null,
                            "Cancel",
                            manageSubscriptionsListener)
                    resultsDialog.show(childFragmentManager)

                }
                11, 12 -> {
                    ThreeButtonDialogFragment
                            .newInstance(
                                    "Request Failed",
                                    "Incorrect username/password combination.\nPlease log out, then log in again using the correct credentials."
                            )
                            .show(childFragmentManager)
                }
                // Only this code leads on to deletion, and only after the user presses "Yes",
                // which runs deleteAccountListener.
                310 -> {
                    ThreeButtonDialogFragment
                            .newInstance(
                                    "Delete CLZ Account",
                                    "Are you sure you want to delete your CLZ Account?\nThis will delete your account, your cloud data and all your CLZ subscriptions: mobile, desktop and web-based.",
                                    "Yes",
                                    null,
                                    "Cancel",
                                    deleteAccountListener
                            ).show(childFragmentManager)
                }
                else -> {
                    // Any other code shows the message returned by the check.
                    ThreeButtonDialogFragment
                            .newInstance(
                                    "Error",
                                    checkResult.responseMessage
                            )
                            .show(childFragmentManager)
                }
            }
        }
    }




    /**
     * Opens the platform's subscription management page with an ACTION_VIEW intent when the
     * positive button is pressed in the 311 dialog.
     */
    private val manageSubscriptionsListener: OnPositiveButtonClickListener = object : OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
            startActivity(intent)
        }
    }

    companion object {
        /**
         * Log tag used by the debug import search.
         */
        private const val LOG = "CLZPreferenceFragment"

        /**
         * Both are compile-time false, so the debug send and import entries are never added to the
         * screen.
         */
        private const val DEBUG_SENDDB = false
        private const val DEBUG_IMPORTDB = false

        /**
         * Bundle key shared by setArguments and onCreate.
         */
        const val ARG_IN_TABLET_MODE = "ARG_IN_TABLET_MODE"
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Only request code 578 with result code 1 is acted on, recording in the shared
            // ViewModel that a direct import happened. All other results are ignored.
            requestCode == 578 && resultCode == 1 -> {
                viewModel.didDirectImport = true
            }
        }
    }


    /**
     * Replaces the arguments with a bundle holding only the tablet flag. It must be called before
     * the fragment is added, because onCreate reads the flag on first creation only.
     */
    fun setArguments(isInTabletMode: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean(ARG_IN_TABLET_MODE, isInTabletMode)
        this.arguments = bundle
    }
}
