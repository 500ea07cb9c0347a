/*
 * Builds the book settings screen by binding each preference to a value in BookPrefs: the current
 * value is shown as a summary or check state, and a change listener writes each choice back. Most
 * change listeners return false, so the library stores nothing itself and the listener updates
 * both prefs and the widget. Some changes set flags on viewModel so the main list reloads when the
 * screen closes. A currency change can start a bulk value update through ValueUpdaterBooks behind
 * a progress dialog. Turning off value downloads, once confirmed, clears core values and locks the
 * two price switches. Picker dialogs report back through fragment result listeners set in
 * onViewCreated, while the reader picker uses a launcher that must already be registered in
 * onCreate.
 */
package com.renvinia.android.preferences

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import androidx.preference.SwitchPreferenceCompat
import com.renvinia.android.AppConstantsBooks
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.Result
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.enums.BookRegion
import com.renvinia.android.enums.Dimensions
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.enums.WeightUnit
import com.renvinia.android.fragment.DeterminateProgressDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivityInput
import com.renvinia.android.main.BookValueUpdateResult
import com.renvinia.android.main.FieldDefaultsActivityBooks
import com.renvinia.android.main.ValueUpdaterBooks
import com.renvinia.android.picklists.PickListInfoProviderBooks
import com.renvinia.android.showSafely
import com.renvinia.android.sorting.SortOptionProviderBooks
import com.renvinia.android.sorting.SortSettings
import com.renvinia.javamobile.android.books.R
import kotlinx.coroutines.launch

class CLZPreferenceFragmentBooks : CLZPreferenceFragment() {
    /**
     * The database, billing helper, prefs, constants and pick-list provider all come from the
     * application instance when the fragment is constructed, so the application must exist before
     * this fragment is created.
     */
    val database: BookDatabase = CLZApplicationBooks.instance.database
    val iapHelper: IapHelperBooks = CLZApplicationBooks.instance.iapHelper
    override val prefs: BookPrefs = CLZApplicationBooks.instance.prefs
    override val appConstants: AppConstantsBooks = CLZApplicationBooks.instance.appConstants
    private val pickListInfoProvider: PickListInfoProviderBooks = CLZApplicationBooks.instance.pickListInfoProvider
    /**
     * Registered in onCreate and launched from the reader preference's click listener; its
     * callback writes the picked reader name.
     */
    private lateinit var singleLookUpItemPickerActivityResultLauncher: ActivityResultLauncher<SingleLookUpItemPickerActivityInput>
    private lateinit var dimensionPreference: Preference
    private lateinit var weightPreference: Preference
    /**
     * A single preference that is both tapped, to open the reader picker, and toggled, to enable
     * setting the reader; its summary shows the stored reader name.
     */
    private lateinit var newReadEventSetReaderPreference: DisablePreference
    /**
     * Holds the running bulk value update so it stays referenced while it works; it is null when
     * no update is running and is reset in valuesUpdaterDidEnd.
     */
    private var bookValuesUpdater: ValueUpdaterBooks? = null
    /**
     * This field and coverPriceFallback are assigned in onViewCreated; the download-values
     * listener later unchecks and disables them, so they must be set before that listener can
     * fire.
     */
    private lateinit var replaceRetailPrice: SwitchPreferenceCompat
    private lateinit var coverPriceFallback: SwitchPreferenceCompat

    /**
     * Left empty, so calling this on this fragment does nothing.
     */
    override fun showCoreUpdateSettings() {
        // no-op
    }

    /**
     * Starts a coroutine on the fragment's lifecycle scope, so it is cancelled if the fragment is
     * destroyed. The id list is fetched with no filter only to give the dialog its maximum;
     * clearCoreValues is a single call, and no progress is reported while it runs.
     */
    private fun removeAllCoreValues() {
        lifecycleScope.launch {
            val databaseFilter = DatabaseFilter.noFilter
            val ids = database.helper.getCollectibleIdsForFilter(databaseFilter)

            val progressDialogFragment = DeterminateProgressDialogFragment.newInstance("Remove Values", "Removing Core values", "", ids.size(), false, null)
            progressDialogFragment.show(childFragmentManager, "tag")
            // The screen is kept on while the values are cleared; if the activity is already gone,
            // the flag is simply skipped.
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            database.helper.clearCoreValues()
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialogFragment.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be registered in onCreate, because an activity result launcher has to be registered
        // before the fragment is started. A non-null pick stores its name. The summary then shows
        // the stored name, or the placeholder when the stored name is null or empty.
        singleLookUpItemPickerActivityResultLauncher = registerForActivityResult(SingleLookUpItemPickerActivity.Contract()) { value ->
            value?.let {
                // The callback runs after the picker returns, when onViewCreated has already
                // assigned newReadEventSetReaderPreference.
                prefs.newReadEventReadByName = it.displayName
                newReadEventSetReaderPreference.summary = it.displayName
            }

            if (prefs.newReadEventReadByName.isNullOrEmpty()) {
                newReadEventSetReaderPreference.summary = "(Tap to pick a Reader)"
            } else {
                newReadEventSetReaderPreference.summary = prefs.newReadEventReadByName
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! means the preference layout must contain both keys; a missing key makes the
        // screen fail with a NullPointerException on creation.
        coverPriceFallback = findPreference(getString(R.string.pref_key_use_cover_price_fallback))!!
        replaceRetailPrice = findPreference(getString(R.string.pref_key_replace_retail_price))!!

        // Labels and values come from BookRegion, and the stored region comes from prefs rather
        // than from the preference's own saved value.
        findPreference<ListPreference>(getString(R.string.pref_key_primary_region))?.let { preference ->
            preference.entries = BookRegion.getPreferenceEntries()
            preference.entryValues = BookRegion.getPreferenceValues()

            // The index is the enum ordinal, so BookRegion.getPreferenceValues() must be listed in the
            // same order as the enum constants.
            preference.setValueIndex(prefs.getPrimaryBookRegion().ordinal)
            preference.summary = prefs.getPrimaryBookRegion().title

            preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is String) {
                    // The picked string is mapped back to a region, and its ordinal picks the list
                    // row. For example, choosing the third entry gives the third enum constant,
                    // whose ordinal 2 is then selected.
                    val region = BookRegion.regionForPrefString(newValue)
                    prefs.setPrimaryBookRegion(region)
                    preference.setValueIndex(region.ordinal)
                    preference.summary = region.title
                }
                // Returning false stops the library from saving newValue under this key, so
                // prefs.setPrimaryBookRegion is the only place the choice is stored.
                false
            }
        }

        // Works like the primary region, but reads and writes the secondary region.
        findPreference<ListPreference>(getString(R.string.pref_key_secondary_region))?.let { preference ->

            preference.entries = BookRegion.getPreferenceEntries()
            preference.entryValues = BookRegion.getPreferenceValues()

            preference.setValueIndex(prefs.getSecondaryBookRegion().ordinal)
            preference.summary = prefs.getSecondaryBookRegion().title

            preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is String) {
                    val region = BookRegion.regionForPrefString(newValue)
                    prefs.setSecondaryBookRegion(region)
                    preference.setValueIndex(region.ordinal)
                    preference.summary = region.title
                }
                false
            }
        }

        // This is null if the activity is gone or the application is not CLZApplicationBooks; in
        // that case the currency preference is left unconfigured.
        val currencyManager = (activity?.application as? CLZApplicationBooks)?.currencyManager

        findPreference<ListPreference>("currencyPreference")?.let { preference ->
            val currentClzCurrency = prefs.currentClzCurrency

            if (currencyManager != null) {
                // Entries and values are both the currency code, so the visible label and the
                // stored value are the same string.
                preference.entries = currencyManager.currencyList.map { it.currencyCode }.toTypedArray()
                preference.entryValues = currencyManager.currencyList.map { it.currencyCode }.toTypedArray()

                preference.setValueIndex(currencyManager.currencyList.indexOf(currentClzCurrency))

                preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    if (newValue is String) {
                        // The raw code is saved even when no currency in the list matches it. In
                        // that case currency is null, and the summary is cleared to null.
                        val currency = currencyManager.currencyList.firstOrNull { it.currencyCode == newValue }
                        prefs.currentCurrencyCode = newValue

                        preference.setValueIndex(currencyManager.currencyList.indexOf(currency))
                        preference.summary = currency?.currencyCode

                        // This flag is set on every currency pick, even when the same currency is
                        // picked again.
                        viewModel.didChangeCurrency = true

                        // currentClzCurrency was captured when the view was created, so the
                        // comparison is with the currency the screen opened with. For example,
                        // opening with USD, switching to EUR shows the dialog; switching back to
                        // USD does not.
                        if (currentClzCurrency.currencyCode != currency?.currencyCode) {
                            ThreeButtonDialogFragment.newInstance(
                                "Currency changed",
                                "Do you want to update all values based on your new currency?",
                                "Yes",
                                null,
                                "No",
                                object : ThreeButtonDialogFragment.OnButtonClickListener {
                                    override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                                    }

                                    override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                                    }

                                    override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                                        // Without a context the updater cannot be built, so the
                                        // update is skipped.
                                        val resolvedContext = context ?: return

                                        lifecycleScope.launch {
                                            val databaseFilter = DatabaseFilter.noFilter
                                            // Every collectible is collected with no filter, and
                                            // the count is used as a first maximum for the dialog.
                                            val ids = database.helper.getCollectibleIdsForFilter(databaseFilter)

                                            val progressDialogFragment = DeterminateProgressDialogFragment.newInstance("Update Values", "Updating values", "", ids.size(), false, null)
                                            progressDialogFragment.show(childFragmentManager, "tag")

                                            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                            progressDialogFragment.setMessage("Preparing...")

                                            // Results are sorted by title ascending, so books are
                                            // updated in alphabetical order.
                                            val sortedResults = database.helper.getSortedPartialResultsForCollectibleIds(
                                                ids = ids,
                                                sortBy = SortOptionProviderBooks.TITLE,
                                                ascending = true,
                                                sortSettings = SortSettings(ignoreSortTitles = false, ignoreSortNames = false),
                                                license = iapHelper.license,
                                            )

                                            // Only books with a clzId that is neither null, blank
                                            // nor "0" can be updated. For example, ids with clzIds
                                            // "123", "0" and null leave just "123". The cast fails
                                            // if a result is not PartialResultBooks.
                                            val nonPendingResults = sortedResults.partialResults.map { it as PartialResultBooks }.filter { !it.clzId.isNullOrBlank() && it.clzId != "0" }

                                            // The maximum is reset to the filtered count. For
                                            // example, 120 ids with 100 usable clzIds give a
                                            // maximum of 100.
                                            progressDialogFragment.setMaxProgress(nonPendingResults.size)

                                            bookValuesUpdater = ValueUpdaterBooks(
                                                bookIds = nonPendingResults,
                                                database = database,
                                                context = resolvedContext,
                                                iapHelper = iapHelper,
                                                prefs = prefs,
                                                appConstants = appConstants,
                                            )

                                            // The listener is attached before start, so the first
                                            // progress callback already reaches the dialog.
                                            bookValuesUpdater?.setListener(object : ValueUpdaterBooks.Listener {
                                                override fun valuesUpdaterDidStart(updater: ValueUpdaterBooks) {

                                                }

                                                override fun valuesUpdaterProgress(updater: ValueUpdaterBooks, progress: Int, message: String) {
                                                    // Progress and message come straight from the
                                                    // updater, so the dialog shows the updater's own
                                                    // numbers and wording.
                                                    progressDialogFragment.setProgress(progress)
                                                    progressDialogFragment.setMessage(message)
                                                }

                                                // Ending clears the keep-screen-on flag, closes the
                                                // dialog and drops the updater, so a later currency
                                                // change builds a new one.
                                                override fun valuesUpdaterDidEnd(updater: ValueUpdaterBooks, result: Result, changedResults: List<BookValueUpdateResult>) {
                                                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                                    progressDialogFragment.dismiss()
                                                    bookValuesUpdater = null
                                                }
                                            })
                                            bookValuesUpdater?.start()
                                        }
                                    }
                                }
                            ).show(childFragmentManager)
                        }
                    }
                    // Returning false leaves the stored value to prefs.currentCurrencyCode.
                    false
                }

                // Set once on creation; after that, the change listener updates the summary.
                preference.summary = currentClzCurrency.currencyCode
            }
        }

        // The same pattern as the region lists: the state is read from prefs, and the listener
        // returns false after writing both prefs and the switch.
        findPreference<SwitchPreferenceCompat?>(getString(R.string.pref_key_core_download_genres))?.let { preference ->
            preference.isChecked = prefs.coreDownloadGenres

            preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    preference.isChecked = newValue
                    prefs.coreDownloadGenres = newValue
                }
                false
            }
        }

        findPreference<SwitchPreferenceCompat?>(getString(R.string.pref_key_core_download_subjects))?.let {
            it.isChecked = prefs.coreDownloadSubjects

            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    it.isChecked = newValue
                    prefs.coreDownloadSubjects = newValue
                }
                false
            }
        }

        (findPreference<Preference?>(getString(R.string.pref_key_show_readit_in_ui)) as? SwitchPreferenceCompat)?.let {
            // The cast above skips this block if the key maps to a preference that is not a
            // SwitchPreferenceCompat.
            it.isChecked = prefs.getShowReadItInUi()

            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    it.isChecked = newValue
                    prefs.setShowReadItInUi(newValue)
                }
                false
            }
        }

        coverPriceFallback.isChecked = prefs.getUseCoverPriceFallback()
        // Changing the cover price fallback marks the main list for reload. The retail price
        // switch below does not.
        coverPriceFallback.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            if (newValue is Boolean) {
                viewModel.reloadMainListAfterClose = true

                coverPriceFallback.isChecked = newValue
                prefs.setUseCoverPriceFallback(newValue)
            }
            false
        }

        replaceRetailPrice.isChecked = prefs.getReplaceRetailPrice()
        replaceRetailPrice.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            if (newValue is Boolean) {
                replaceRetailPrice.isChecked = newValue
                prefs.setReplaceRetailPrice(newValue)
            }
            false
        }

        (findPreference<Preference?>(getString(R.string.pref_key_show_value_in_list)) as? SwitchPreferenceCompat)?.let {
            // Shown values affect list rows, so a change here marks the main list for reload.
            it.isChecked = prefs.getShowValuesInListView()

            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    viewModel.reloadMainListAfterClose = true

                    it.isChecked = newValue
                    prefs.setShowValuesInListView(newValue)
                }
                false
            }
        }

        (findPreference<Preference?>(getString(com.renvinia.R.string.pref_key_download_values)) as? SwitchPreferenceCompat)?.let {
            // The starting state comes from prefs; the enabled state of the price switches is set
            // further down from the same value.
            it.isChecked = prefs.getDownloadValues()

            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {

                    // Turning off only opens a confirmation. Because the listener returns false,
                    // the switch stays on until the user answers.
                    if (newValue == false) {
                        val dialog = ThreeButtonDialogFragment.newInstance("Remove Core Values", "This will remove all values that you already have (\"My Value\" data will remain)", "Yes", null, "Cancel", object : ThreeButtonDialogFragment.OnButtonClickListener {
                            // Cancel writes true again, so the switch and prefs stay on. Closing
                            // the dialog another way leaves them as they were, which is also on.
                            override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                                it.isChecked = true
                                prefs.setDownloadValues(true)
                                viewModel.reloadMainListAfterClose = true
                            }

                            override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                            }

                            // Confirming turns downloads off, unchecks both price options in prefs
                            // and on screen, disables them, and then clears all core values in the
                            // background.
                            override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                                it.isChecked = false
                                prefs.setDownloadValues(false)
                                viewModel.reloadMainListAfterClose = true

                                coverPriceFallback.isChecked = false
                                replaceRetailPrice.isChecked = false
                                prefs.setUseCoverPriceFallback(false)
                                prefs.setReplaceRetailPrice(false)
                                coverPriceFallback.isEnabled = false
                                replaceRetailPrice.isEnabled = false

                                removeAllCoreValues()
                            }
                        })
                        dialog.showSafely(childFragmentManager)
                    } else {
                        // Turning downloads back on re-enables the price switches but leaves them
                        // unchecked. Their earlier values are not restored.
                        coverPriceFallback.isEnabled = true
                        replaceRetailPrice.isEnabled = true
                        viewModel.reloadMainListAfterClose = true
                        it.isChecked = newValue
                        prefs.setDownloadValues(newValue)
                    }
                }
                false
            }
        }

        // This matches the enabled state to the stored setting when the screen opens, so the price
        // switches start locked if downloads are off.
        if (!prefs.getDownloadValues()) {
            coverPriceFallback.isEnabled = false
            replaceRetailPrice.isEnabled = false
        }

        // The values a new book starts with have their own screen; it saves them as it closes.
        findPreference<Preference>(getString(com.renvinia.R.string.pref_key_field_defaults))?.setOnPreferenceClickListener {
            startActivity(Intent(requireContext(), FieldDefaultsActivityBooks::class.java))
            true
        }

        // Tapping opens a dialog with the current unit preselected; the pick returns through the
        // result listener below.
        dimensionPreference = findPreference(getString(R.string.pref_key_dimension_setting))!!
        dimensionPreference.summary = prefs.getDimensions().displayName
        dimensionPreference.setOnPreferenceClickListener {
            val dialog = DimensionsDialogFragment.newInstance(currentDimension = prefs.getDimensions())
            dialog.showSafely(childFragmentManager, "DimensionsDialog")
            true
        }
        // This fires only for results posted under this request key with an int under
        // "selected_dimension_id". Tying it to viewLifecycleOwner removes it when the view is
        // destroyed.
        childFragmentManager.setFragmentResultListener("DimensionsRequestKey", viewLifecycleOwner) { _, result ->
            val dimensions = Dimensions.fromId(result.getInt("selected_dimension_id"))
            prefs.setDimensions(dimensions)
            dimensionPreference.summary = dimensions.displayName
            viewModel.reloadMainListAfterClose = true
        }

        weightPreference = findPreference(getString(R.string.pref_key_weight_setting))!!
        // getWeightUnit may return null, and then the summary is empty until a unit is picked.
        weightPreference.summary = prefs.getWeightUnit()?.displayName
        weightPreference.setOnPreferenceClickListener {
            val dialog = WeightUnitDialogFragment.newInstance(currentUnit = prefs.getWeightUnit())
            dialog.showSafely(childFragmentManager, "WeightUnitDialog")
            true
        }
        childFragmentManager.setFragmentResultListener("WeightUnitDialogFragment", viewLifecycleOwner) { _, result ->
            val weightUnit = WeightUnit.fromId(result.getInt("selectedId"))
            prefs.setWeightUnit(weightUnit)
            weightPreference.summary = weightUnit.displayName
            viewModel.reloadMainListAfterClose = true
        }

        // The lambda parameter named prefs shadows the field, so this.prefs is used for BookPrefs
        // and prefs for the preference.
        findPreference<Preference>(getString(R.string.pref_key_default_reading_status))!!.let { prefs ->
            prefs.summary = this.prefs.getNewReadEventDefaultStatus().displayName
            prefs.setOnPreferenceClickListener {
                val dialog = ReadingStatusPickerDialogFragment.newInstance(selectedId = this.prefs.getNewReadEventDefaultStatus().id)
                dialog.showSafely(childFragmentManager, "ReadingStatusPickerDialog")
                true
            }
            // The picked id is read from the result bundle through EnumSingleChoiceDialogFragment
            // and mapped back with ReadingStatus.fromId.
            childFragmentManager.setFragmentResultListener("ReadingStatusPickerDialogFragmentResult", viewLifecycleOwner) { _, result ->
                val pickedId = EnumSingleChoiceDialogFragment.getPickedId(result)
                val readingStatus = ReadingStatus.fromId(id = pickedId)
                this.prefs.setNewReadEventDefaultStatus(readingStatus)
                prefs.summary = readingStatus.displayName
            }
        }
        // Whether a new read event starts with today's date; the switch mirrors prefs, and
        // returning false leaves storage to prefs.
        findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_set_start_date_to_today))!!.let {
            it.isChecked = prefs.newReadEventSetStartDateToday
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    prefs.newReadEventSetStartDateToday = newValue
                    it.isChecked = newValue
                }
                false
            }
        }
        findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_set_end_date_to_today))!!.let {
            it.isChecked = prefs.newReadEventSetEndDateToday
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    prefs.newReadEventSetEndDateToday = newValue
                    it.isChecked = newValue
                }
                false
            }
        }

        newReadEventSetReaderPreference = findPreference(getString(R.string.pref_key_set_read_by))!!
        // Returning false from the click does not mark it handled, and the launcher opens the
        // picker with the stored name preselected.
        newReadEventSetReaderPreference.setOnPreferenceClickListener {
            singleLookUpItemPickerActivityResultLauncher.launch(
                SingleLookUpItemPickerActivityInput(
                    pickListInfo = PickListInfoProviderBooks.readByInfo,
                    udfDefinition = null,
                    selectedValue = prefs.newReadEventReadByName
                )
            )
            false
        }
        // The toggle is separate from the picked name; it only stores whether the reader should be
        // set, and the picker sets the name.
        newReadEventSetReaderPreference.setOnPreferenceChangeListener { _, newValue ->
            if (newValue is Boolean) {
                prefs.setNewReadEventSetReadBy(newValue)
                newReadEventSetReaderPreference.setChecked(newValue)
            }
            false
        }

        newReadEventSetReaderPreference.setChecked(prefs.getNewReadEventSetReadBy())
        // The summary rule is the same as in the launcher callback: the placeholder is shown when
        // no name is stored.
        if (this.prefs.newReadEventReadByName.isNullOrEmpty()) {
            newReadEventSetReaderPreference.summary = "(Tap to pick a Reader)"
        } else {
            newReadEventSetReaderPreference.summary = this.prefs.newReadEventReadByName
        }

        // These last two listeners return true, so the library also saves newValue under the
        // preference's own key, in addition to the prefs setter.
        findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_set_end_date_if_not_set))?.let {
            it.isChecked = prefs.getWhenFinishedSetEndDateIfNotSet()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    prefs.setWhenFinishedSetEndDateIfNotSet(newValue)
                    it.isChecked = newValue
                }
                true
            }
        }

        findPreference<SwitchPreference>(getString(R.string.pref_key_set_pages_read))?.let {
            it.isChecked = prefs.getWhenFinishedSetPagesRead()
            it.setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    prefs.setWhenFinishedSetPagesRead(newValue)
                    it.isChecked = newValue
                }
                true
            }
        }
    }

    companion object {
        private const val LOG = "CLZPreferenceFragmentBooks"

        private const val REMOVE_CORE_VALUES_DIALOG = "REMOVE_CORE_VALUES_DIALOG"
    }
}
