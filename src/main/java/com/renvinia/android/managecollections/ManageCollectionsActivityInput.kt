package com.renvinia.android.managecollections

/**
 * Launch input of ManageCollectionsActivity: the concrete subclass to start, because the base
 * activity is abstract.
 */
data class ManageCollectionsActivityInput(val manageCollectionsClass: Class<out ManageCollectionsActivity>)
