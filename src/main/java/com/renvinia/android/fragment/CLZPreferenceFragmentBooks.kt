/*
 * Ties the book settings screen to BookPrefs. After the base fragment builds its view, each
 * preference is looked up by key, filled from the stored value, and given a change listener. Each
 * listener writes the new value to prefs and updates the widget by hand. Every listener returns
 * false, so the preference library never saves the value itself, and prefs stays the only store. A
 * preference that findPreference does not return is skipped. Currency choices come from the
 * application's currency manager, and changing the currency can request a main-list reload.
 */
package com.renvinia.android.fragment

import android.os.Bundle
import android.view.View
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.renvinia.android.AppConstants
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.activity.CLZPreferenceActivity
import com.renvinia.android.database.Database
import com.renvinia.android.enums.BookRegion
import com.renvinia.android.util.FilePathHelper
import com.renvinia.javamobile.android.books.R
import com.google.inject.Inject

class CLZPreferenceFragmentBooks : CLZPreferenceFragment() {

    companion object {
        private val LOG = CLZPreferenceFragmentBooks::class.java.simpleName
    }


    @Inject private lateinit var mAppConstants: AppConstants
    @Inject private lateinit var prefs: BookPrefs
    @Inject private lateinit var mDatabase: Database
    @Inject private lateinit var mFilePathHelper: FilePathHelper

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setValueIndex takes the region's ordinal as the list index. For the right entry to be
        // selected, the entries must be in the enum's declaration order.
        val primaryRegionPreference = findPreference(getString(R.string.pref_key_primary_region)) as ListPreference?
        primaryRegionPreference?.run {
            entries = BookRegion.getPreferenceEntries()
            entryValues = BookRegion.getPreferenceValues()
            setValueIndex(prefs.getPrimaryBookRegion().ordinal)
            summary = prefs.getPrimaryBookRegion().title

            // Returning false stops the library from persisting newValue. The region is stored
            // through prefs, and the selection and summary are set here instead. A value that is
            // not a String changes nothing.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                var region : BookRegion? = null
                if (newValue is String) {
                    region = BookRegion.regionForPrefString(newValue)
                    prefs.primaryBookRegion = region!!
                    setValueIndex(region.ordinal)
                    summary = region.title
                }
                false
            }
        }

        val secondaryRegionPreference = findPreference(getString(R.string.pref_key_secondary_region)) as ListPreference?
        secondaryRegionPreference?.run {
            entries = BookRegion.getPreferenceEntries()
            entryValues = BookRegion.getPreferenceValues()
            setValueIndex(prefs.getSecondaryBookRegion().ordinal)
            summary = prefs.getSecondaryBookRegion().title

            // This is the same pattern as the primary region, but it writes secondaryBookRegion.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                var region : BookRegion? = null
                if (newValue is String) {
                    region = BookRegion.regionForPrefString(newValue)
                    prefs.secondaryBookRegion = region!!
                    setValueIndex(region.ordinal)
                    summary = region.title
                }
                false
            }
        }

        // If the activity is detached or the application is not CLZApplicationBooks, the manager
        // is null and the whole currency block is skipped.
        val book_application = activity?.application as? CLZApplicationBooks
        val mCurrencyManager = book_application?.currencyManager
        val currencyPreference = findPreference("currencyPreference") as ListPreference?
        if ((currencyPreference != null && mCurrencyManager != null)) {
            // The currency is captured once when the view is created. The listener compares
            // against this opening value, not against the last value picked.
            val currency = prefs.getCurrentClzCurrency()

            // Labels and stored values are the same code strings, so the value passed to the
            // listener can be matched back by code.
            currencyPreference.entries = mCurrencyManager.currencyList.map { it.getCurrencyCode() }.toTypedArray()
            currencyPreference.entryValues = mCurrencyManager.currencyList.map { it.getCurrencyCode() }.toTypedArray()
            currencyPreference.setValueIndex(mCurrencyManager.currencyList.indexOf(currency))

            currencyPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, value ->
                if (value is String) {
                    // This is null when no currency has the chosen code, and in that case the
                    // summary is cleared.
                    val newCountry = mCurrencyManager.currencyList.firstOrNull { it.getCurrencyCode() == value }
                    prefs.setCurrentCurrencyCode(value)

                    currencyPreference.setValueIndex(mCurrencyManager.currencyList.indexOf(newCountry))
                    currencyPreference.summary = newCountry?.getCurrencyCode()
                    // The flag is raised on every String change, even when the same code is picked
                    // again.
                    CLZPreferenceActivity.RESULT_DID_CHANGE_CURRENCY = true
                    // identity comparison of the currency code strings
                    if (currency.getCurrencyCode() !== newCountry?.getCurrencyCode()) {
                        setReloadMainListAfterClose(true)
                        recordResults()
                    }
                }
                false
            }
            // The summary shows the code stored when the screen opened. The listener replaces it
            // on later changes.
            currencyPreference.summary = currency.getCurrencyCode()
        }

        val downloadGenresPreference = findPreference(getString(R.string.pref_key_core_download_genres)) as CheckBoxPreference?
        downloadGenresPreference?.apply {
            // The value is read through getCoreDownloadGenres, while the listener writes the
            // coreDownloadGenres property.
            isChecked = prefs.getCoreDownloadGenres()
            // As above, returning false leaves persistence to prefs, and the checkbox state is set
            // by hand.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    isChecked = newValue
                    prefs.coreDownloadGenres = newValue
                }
                false
            }
        }

        val downloadSubjectsPreference = findPreference(getString(R.string.pref_key_core_download_subjects)) as CheckBoxPreference?
        downloadSubjectsPreference?.apply {
            isChecked = prefs.coreDownloadSubjects
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    isChecked = newValue
                    prefs.coreDownloadSubjects = newValue
                }
                false
            }
        }

        // The safe cast leaves this null if the key maps to a preference of another type, so the
        // block is skipped.
        val showReadItPreference = findPreference(getString(R.string.pref_key_show_readit_in_ui)) as? CheckBoxPreference
        showReadItPreference?.apply {
            isChecked = prefs.showReadItInUi
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    isChecked = newValue
                    prefs.showReadItInUi = newValue
                }
                false
            }
        }
    }

    /**
     * This empty override means calling it on the books settings screen does nothing.
     */
    override fun showCoreUpdateSettings() {
    }
}
