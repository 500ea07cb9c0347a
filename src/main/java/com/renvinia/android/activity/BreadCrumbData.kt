/*
 * Immutable holder of the three lists that make up a breadcrumb trail, with a ready empty value.
 */
package com.renvinia.android.activity

import com.renvinia.android.folder.Folder

data class BreadCrumbData(
    val navigationSteps: List<NavigationStep>,
    val folders: List<Folder>,
    val showSortNames: List<Boolean>
) {
    companion object {
        /**
         * A getter, so each access builds a new empty instance, and data-class equality keeps them
         * all equal.
         */
        val empty: BreadCrumbData
            get() = BreadCrumbData(
                listOf(),
                listOf(),
                listOf()
            )
    }
}
