/*
 * Opens the selection menu dialog for the collectibles selected in the detail fragment, with the
 * pushed button set as its source and the first row and edit entry hidden.
 */
package com.renvinia.android.activity

import android.widget.Button
import com.renvinia.android.fragment.CollectibleDetailFragment
import gnu.trove.list.TIntList

suspend fun MainLayoutActivity.menuButtonPushed(source: CollectibleDetailFragment, selectedCollectibles: TIntList, v: Button) {
    val sele = SelectionMenuListenerImpl(selectedCollectibles)
    val fragment = getNewSelectionMenuDialogFragment(source, selectedCollectibles, sele)
    fragment.source = v
    fragment.hideFirstRow = true
    fragment.hideEdit = true
    fragment.show(supportFragmentManager, "FRAGMENT_TAG_SELECTION_MENU_DIALOG_FRAGMENT")
}
