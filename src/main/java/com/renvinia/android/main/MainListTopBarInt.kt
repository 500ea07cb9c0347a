package com.renvinia.android.main

/**
 * What the main screen sets on its list top bar: the bar and its buttons shown or hidden, and its
 * text.
 */
interface MainListTopBarInt {
    fun setTopBarVisible(visible: Boolean)

    fun setTopBarBackButtonVisible(visible: Boolean)

    fun setTopBarText(text: String?)

    fun setTopBarFolderButtonVisible(visible: Boolean)

    fun setTopBarChangeViewButtonVisible(visible: Boolean)

    fun setTopBarSortButtonVisible(visible: Boolean)
}
