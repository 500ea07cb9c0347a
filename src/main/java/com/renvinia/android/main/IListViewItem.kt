/*
 * A list row exposes its root view and the PartialResult it shows. setCollectible fills the row
 * from a result, the list options, the prefs and the file paths, while highlight and selection
 * backgrounds are set apart from the content.
 */
package com.renvinia.android.main

import android.view.View
import com.renvinia.android.database.PartialResult
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs

/**
 * A row of the collection list that shows one PartialResult.
 */
interface IListViewItem {
    val view: View

    val currentPartialResult: PartialResult?

    fun setCollectible(partialResult: PartialResult?, options: CollectibleListFragment.CollectibleListFragmentOptions, prefs: Prefs, filePathHelper: FilePathHelper)

    fun prepareForReuse()

    fun setBackgroundForHighlighted(isHighlighted: Boolean)

    fun setBackgroundForSelected(selected: Boolean)
}
