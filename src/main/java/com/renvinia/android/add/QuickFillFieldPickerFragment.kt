/*
 * Shows every prefill option title in a multiple-choice list and keeps the stored choices in step
 * with the check marks. The initial checks come from matching identifiers between all options and
 * the stored choices. Each tap reloads the stored list, drops the tapped option and appends it
 * again if it is now checked.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.renvinia.android.CLZApplication
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.util.getChosenPrefillOptions
import com.renvinia.android.util.setChosenPrefillOptions

/**
 * List of all prefill options with a check box each. Checking or unchecking an option stores the
 * chosen ones in prefs right away, newly checked options at the end.
 */
open class QuickFillFieldPickerFragment : RoboORMSherlockFragment() {

    private val prefillOptionProvider = CLZApplication.instance.prefillOptionProvider
    private val prefs = CLZApplication.instance.prefs

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val listView = ListView(inflater.context)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE

        val allOptions = prefillOptionProvider.allPrefillOptions
        listView.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_multiple_choice, allOptions.map { it.title })

        // Options are matched by identifier, so stored options need not be the same objects that
        // allPrefillOptions returns.
        val chosenIds = prefs.getChosenPrefillOptions(prefillOptionProvider).map { it.identifier }
        allOptions.forEachIndexed { index, option ->
            listView.setItemChecked(index, chosenIds.contains(option.identifier))
        }

        listView.setOnItemClickListener { _, _, position, _ ->
            val option = allOptions[position]
            // Filtering out the tapped option first keeps it in the list at most once, and
            // checking it again moves it to the end.
            val chosen = prefs.getChosenPrefillOptions(prefillOptionProvider).filter { it.identifier != option.identifier }.toMutableList()
            if (listView.isItemChecked(position)) {
                chosen.add(option)
            }
            prefs.setChosenPrefillOptions(chosen)
        }
        return listView
    }
}
