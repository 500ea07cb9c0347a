package com.renvinia.android.entity

import com.renvinia.android.database.SimpleLookupItem

/**
 * A chosen pick-list value of a user defined field, as read for a collectible: its display and
 * sort text.
 */
typealias UdfLookupItem = SimpleLookupItem
