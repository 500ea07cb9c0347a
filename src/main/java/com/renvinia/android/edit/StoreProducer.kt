/*
 * Reads the lazy owner, creating it on the first call, and returns its ViewModelStore; an owner
 * that is null or not a ViewModelStoreOwner throws.
 */
package com.renvinia.android.edit

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreProducer constructor(private val ownerDelegate: Lazy<Any?>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = (this.ownerDelegate.value as ViewModelStoreOwner).viewModelStore
}
