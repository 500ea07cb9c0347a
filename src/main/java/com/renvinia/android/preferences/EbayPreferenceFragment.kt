/*
 * Builds the eBay settings screen from an XML preference resource and keeps it in step with the
 * app-wide prefs store instead of letting the framework save values itself. In onViewCreated the
 * fragment looks up each preference, loads current values and summaries from prefs, and installs
 * listeners. Every change listener writes through the prefs setters, refreshes the summary by hand
 * and returns false, so the framework's own stored value is not what the screen relies on. The
 * switch controls whether the other four rows are visible. The search filter uses a custom dialog
 * instead of a list preference.
 */
package com.renvinia.android.preferences

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.util.getEbayRegion
import com.renvinia.android.util.getEbaySearchFilter
import com.renvinia.android.util.getShowEbayBasedOnCollectionStatus
import com.renvinia.android.util.getShowEbayInActionMenu
import com.renvinia.android.util.getShowEbayInLinks
import com.renvinia.android.util.getShowEbayLinks
import com.renvinia.android.util.getShowEbayNextToCover
import com.renvinia.android.util.setEbayRegion
import com.renvinia.android.util.setEbaySearchFilter
import com.renvinia.android.util.setShowEbayBasedOnCollectionStatus
import com.renvinia.android.util.setShowEbayInActionMenu
import com.renvinia.android.util.setShowEbayInLinks
import com.renvinia.android.util.setShowEbayLinks
import com.renvinia.android.util.setShowEbayNextToCover

class EbayPreferenceFragment: PreferenceFragmentCompat() {

    /**
     * Shared store read and written through the get/set extension functions; all displayed state
     * is derived from it, not from the preferences' own values.
     */
    private val prefs = CLZApplication.instance.prefs

    /**
     * These fields stay null until onViewCreated looks them up, and every access uses safe calls,
     * so a key missing from the XML just skips that row.
     */
    private var showEbayLinks: SwitchPreferenceCompat? = null
    private var ebayPositionInDetails: MultiSelectListPreference? = null
    private var showBasedOnCollectionStatus: ListPreference? = null
    private var ebaySearchFilter: Preference? = null
    private var ebayRegion: ListPreference? = null

    /**
     * Left empty because the hierarchy is loaded in onCreate instead.
     */
    override fun onCreatePreferences(bundle: Bundle?, s: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.ebay_preferences)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showEbayLinks = findPreference(getString(R.string.pref_key_ebay_show_links)) as SwitchPreferenceCompat?
        ebayPositionInDetails = findPreference(getString(R.string.pref_key_ebay_in_details)) as MultiSelectListPreference?
        showBasedOnCollectionStatus = findPreference(getString(R.string.pref_key_ebay_show_based_on_collection_status)) as ListPreference?
        ebaySearchFilter = findPreference(getString(R.string.pref_key_ebay_search_filter))
        ebayRegion = findPreference(getString(R.string.pref_key_ebay_region)) as ListPreference?

        showEbayLinks?.isChecked = prefs.getShowEbayLinks()
        // The summary shows the stored enum's displayName, and the selected index is its position
        // in values(). That matches the order the click listener later uses for entries.
        showBasedOnCollectionStatus?.summary = prefs.getShowEbayBasedOnCollectionStatus().displayName
        showBasedOnCollectionStatus?.setValueIndex(EbayShowOnCollectionStatus.values().indexOf(prefs.getShowEbayBasedOnCollectionStatus()))
        ebaySearchFilter?.summary = prefs.getEbaySearchFilter().displayName
        ebayRegion?.summary = prefs.getEbayRegion().displayName
        ebayRegion?.setValueIndex(EbayRegion.values().indexOf(prefs.getEbayRegion()))

        updateEbayInDetailsSummary()

        // Returning false keeps the switch from toggling itself, so isChecked is set here before
        // the visibility update reads it.
        showEbayLinks?.setOnPreferenceChangeListener { preference, newValue ->
            if (newValue is Boolean) {
                showEbayLinks?.isChecked = newValue
                prefs.setShowEbayLinks(newValue)
                updateVisibilities()
            }

            return@setOnPreferenceChangeListener false
        }

        // The entries and the current selection are rebuilt from prefs on each click. Because the
        // change listener returns false, the preference's own values may be stale until this runs
        // again.
        ebayPositionInDetails?.setOnPreferenceClickListener { preference ->
            val entries = EbayPositionInDetails.values().map { it.displayName }
            // Entries and entryValues are both display names, so the values the dialog reports are
            // display names that the change listener compares against.
            ebayPositionInDetails?.entries = entries.toTypedArray()
            ebayPositionInDetails?.entryValues = entries.toTypedArray()

            val entryValues: MutableSet<String> = mutableSetOf()
            if (prefs.getShowEbayNextToCover()) { entryValues.add(EbayPositionInDetails.NEXT_TO_COVER.displayName) }
            if (prefs.getShowEbayInLinks()) { entryValues.add(EbayPositionInDetails.IN_LINKS.displayName) }
            if (prefs.getShowEbayInActionMenu()) { entryValues.add(EbayPositionInDetails.IN_ACTION_MENU.displayName) }

            ebayPositionInDetails?.values = entryValues

            return@setOnPreferenceClickListener false
        }

        // The set of selected display names is turned back into three separate booleans. For
        // example, {NEXT_TO_COVER, IN_LINKS} stores true, true, false.
        ebayPositionInDetails?.setOnPreferenceChangeListener { preference, newValue ->
            val entryValues = (newValue as Set<*>).map{ it.toString() }.toSet()
            prefs.setShowEbayNextToCover(entryValues.contains(EbayPositionInDetails.NEXT_TO_COVER.displayName))
            prefs.setShowEbayInLinks(entryValues.contains(EbayPositionInDetails.IN_LINKS.displayName))
            prefs.setShowEbayInActionMenu(entryValues.contains(EbayPositionInDetails.IN_ACTION_MENU.displayName))

            updateEbayInDetailsSummary()
            return@setOnPreferenceChangeListener false
        }

        // The entries are filled and the change listener is installed each time the row is
        // clicked, so choices are only handled after at least one click.
        showBasedOnCollectionStatus?.setOnPreferenceClickListener { preference ->
            val entries = EbayShowOnCollectionStatus.values().map { it.displayName }
            showBasedOnCollectionStatus?.entries = entries.toTypedArray()
            showBasedOnCollectionStatus?.entryValues = entries.toTypedArray()
            showBasedOnCollectionStatus?.setValueIndex(entries.indexOf(prefs.getShowEbayBasedOnCollectionStatus().displayName))

            showBasedOnCollectionStatus?.setOnPreferenceChangeListener { preference, newValue ->
                if (newValue is String) {
                    // The chosen display name is matched back to its enum. A value that matches
                    // nothing is ignored, and neither prefs nor the summary changes.
                    val showFilterValue = EbayShowOnCollectionStatus.values().find { it.displayName == newValue }
                    if (showFilterValue != null) {
                        prefs.setShowEbayBasedOnCollectionStatus(showFilterValue)
                        showBasedOnCollectionStatus?.summary = newValue
                    }
                }

                return@setOnPreferenceChangeListener false
            }

            return@setOnPreferenceClickListener false
        }

        ebaySearchFilter?.setOnPreferenceClickListener {
            showEbaySearchFilterDialog()
            return@setOnPreferenceClickListener false
        }

        // Works the same way as the collection-status row: entries are display names, and the
        // change listener maps the chosen name back to an EbayRegion before saving.
        ebayRegion?.setOnPreferenceClickListener { preference ->
            val entries = EbayRegion.values().map { it.displayName }
            ebayRegion?.entries = entries.toTypedArray()
            ebayRegion?.entryValues = entries.toTypedArray()
            ebayRegion?.setValueIndex(entries.indexOf(prefs.getEbayRegion().displayName))

            ebayRegion?.setOnPreferenceChangeListener { preference, newValue ->
                if (newValue is String) {
                    val showEbayRegion = EbayRegion.values().find { it.displayName == newValue }
                    if (showEbayRegion != null) {
                        prefs.setEbayRegion(showEbayRegion)
                        ebayRegion?.summary = newValue
                    }
                }

                return@setOnPreferenceChangeListener false
            }

            return@setOnPreferenceClickListener false
        }

        // Runs after the switch has been set from prefs, so the other rows start hidden when eBay
        // links are off.
        updateVisibilities()
    }

    /**
     * Puts together a fixed phrase for each combination of the three placement flags, checking the
     * pairs before the single flags.
     */
    private fun updateEbayInDetailsSummary() {
        val isEnabledNextToCover = prefs.getShowEbayNextToCover()
        val isEnabledInLinks = prefs.getShowEbayInLinks()
        val isEnabledInMenu = prefs.getShowEbayInActionMenu()

        // For example, cover off, links on and menu on fall through to "In Links section and in
        // Action menu". All three off gives an empty summary.
        val summary = if (isEnabledNextToCover && isEnabledInLinks && isEnabledInMenu) {
            "Next to cover, in Links section and in Action menu"
        } else if (isEnabledNextToCover && isEnabledInLinks) {
            "Next to cover and in Links section"
        } else if (isEnabledNextToCover && isEnabledInMenu) {
            "Next to cover and in Action menu"
        } else if ((isEnabledInLinks && isEnabledInMenu)) {
            "In Links section and in Action menu"
        } else if (isEnabledNextToCover) {
            "Next to cover"
        } else if (isEnabledInLinks) {
            "In Links section"
        } else if (isEnabledInMenu) {
            "In Action menu"
        } else {
            ""
        }

        ebayPositionInDetails?.summary = summary
    }

    /**
     * Shows or hides the four dependent rows to match the switch. A missing switch counts as
     * unchecked and hides them all.
     */
    private fun updateVisibilities() {
        val isEbayEnabled = showEbayLinks?.isChecked == true

        ebayPositionInDetails?.isVisible = isEbayEnabled
        showBasedOnCollectionStatus?.isVisible = isEbayEnabled
        ebaySearchFilter?.isVisible = isEbayEnabled
        ebayRegion?.isVisible = isEbayEnabled
    }

    /**
     * Opens a custom single-choice dialog for the search filter. Picking a row saves the filter,
     * updates the summary and closes the dialog.
     */
    private fun showEbaySearchFilterDialog() {
        // The method returns without showing anything if the fragment is no longer attached to a
        // context.
        val context = context ?: return

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            .setTitle("eBay search filter")
            .setNegativeButton("Cancel") { dialogInterface, which -> }

        // The layout is inflated with no parent because AlertDialog attaches it through setView.
        val dialog = LayoutInflater.from(context).inflate(R.layout.dialog_ebay_search_filter, null)
        builder.setView(dialog)

        val alertDialog = builder.create()

        // These views are force-unwrapped, so the layout must contain all six ids or opening the
        // dialog throws.
        val ebaySearchFilterAutomaticLinearLayout: LinearLayout = dialog.findViewById<LinearLayout>(R.id.automaticLinearLayout)!!
        val ebaySearchFilterAutomaticRadioButton: RadioButton = dialog.findViewById<RadioButton>(R.id.automaticRadioButton)!!
        val ebaySearchFilterShowAllLinearLayout: LinearLayout = dialog.findViewById<LinearLayout>(R.id.showAllLinearLayout)!!
        val ebaySearchFilterShowAllRadioButton: RadioButton = dialog.findViewById<RadioButton>(R.id.showAllRadioButton)!!
        val ebaySearchFilterSoldOnlyLinearLayout: LinearLayout = dialog.findViewById<LinearLayout>(R.id.soldOnlyLinearLayout)!!
        val ebaySearchFilterSoldOnlyRadioButton: RadioButton = dialog.findViewById<RadioButton>(R.id.soldOnlyRadioButton)!!

        ebaySearchFilterAutomaticRadioButton.background = null
        ebaySearchFilterShowAllRadioButton.background = null
        ebaySearchFilterSoldOnlyRadioButton.background = null

        // Only the radio button for the stored filter is checked when the dialog opens.
        when(prefs.getEbaySearchFilter()) {
            EbaySearchFilter.AUTOMATIC -> ebaySearchFilterAutomaticRadioButton.isChecked = true
            EbaySearchFilter.SHOW_ALL -> ebaySearchFilterShowAllRadioButton.isChecked = true
            EbaySearchFilter.SHOW_SOLD_ONLY -> ebaySearchFilterSoldOnlyRadioButton.isChecked = true
        }

        // The whole row handles the click, not the radio button itself. this.ebaySearchFilter
        // refers to the field because the local val hides its name.
        ebaySearchFilterAutomaticLinearLayout.setOnClickListener {
            val ebaySearchFilter = EbaySearchFilter.AUTOMATIC
            prefs.setEbaySearchFilter(ebaySearchFilter)
            this.ebaySearchFilter?.summary = ebaySearchFilter.displayName
            alertDialog.dismiss()
        }

        ebaySearchFilterShowAllLinearLayout.setOnClickListener {
            val ebaySearchFilter = EbaySearchFilter.SHOW_ALL
            prefs.setEbaySearchFilter(ebaySearchFilter)
            this.ebaySearchFilter?.summary = ebaySearchFilter.displayName
            alertDialog.dismiss()
        }

        ebaySearchFilterSoldOnlyLinearLayout.setOnClickListener {
            val ebaySearchFilter = EbaySearchFilter.SHOW_SOLD_ONLY
            prefs.setEbaySearchFilter(ebaySearchFilter)
            this.ebaySearchFilter?.summary = ebaySearchFilter.displayName
            alertDialog.dismiss()
        }

        // Shown only after the row listeners are attached, since each listener captures
        // alertDialog so it can dismiss it.
        alertDialog.show()
    }

}
