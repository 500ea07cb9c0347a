/*
 * Holds the trail of steps taken through folders as a read-only list; every stateWith method
 * copies the steps into a new state and leaves the current one unchanged.
 */
package com.renvinia.android.activity

import com.renvinia.android.folder.FolderItemStub

/**
 * The JvmName on the property getter keeps it from clashing on the JVM with the explicit
 * getNavigationSteps method below.
 */
data class NavigationState(@get:JvmName("navigationStepsProperty") val navigationSteps: List<NavigationStep>) {

    /** The steps, for the callers that ask for them by the getter's name. */
    fun getNavigationSteps(): List<NavigationStep> = navigationSteps

    fun stateWithAppendedAllSelected(): NavigationState {
        val arrayList = ArrayList<NavigationStep>()
        arrayList.addAll(navigationSteps)
        arrayList.add(NavigationStep(null, true))
        return NavigationState(arrayList)
    }

    fun stateWithAppendedChosenFolderItem(folderItemStub: FolderItemStub): NavigationState {
        val arrayList = ArrayList<NavigationStep>()
        arrayList.addAll(navigationSteps)
        arrayList.add(NavigationStep(folderItemStub, false))
        return NavigationState(arrayList)
    }

    fun stateWithLastStepDropped(): NavigationState {
        if (navigationSteps.isEmpty()) {
            return this
        } else {
            return NavigationState(navigationSteps.dropLast(1))
        }
    }

    /**
     * Keeps the first maxSteps steps; a count larger than the list keeps all of them, and a
     * negative count makes take throw.
     */
    fun stateWithMaxSteps(maxSteps: Int) : NavigationState
    {
        return NavigationState(navigationSteps.take(maxSteps))
    }

    companion object {
        val empty: NavigationState
            get() {
                return NavigationState(emptyList())
            }
    }
}
