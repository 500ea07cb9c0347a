/*
 * Callbacks for a ListTopBar's buttons. Only the change-view callback carries the tapped button as
 * its view; the others carry no arguments.
 */
package com.renvinia.android.main

import android.view.View
import com.renvinia.android.fragment.CollectibleListFragment

/**
 * Receives the button pushes of a ListTopBar.
 */
interface ListTopBarListener {
    fun onListTopBarBackButtonPushed()

    fun onListTopBarChangeViewButtonPushed(view: View)

    fun onListTopBarFolderButtonPushed()

    fun onListTopBarJumpToButtonPushed()

    fun onListTopBarSortButtonPushed()

    fun onListTopBarViewModeChanged(mode: CollectibleListFragment.ViewMode)
}
