/*
 * Returns the lazily resolved owner's view model store, resolving the owner on first call.
 */
package com.renvinia.android.edit

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer<out O : ViewModelStoreOwner>(private val owner: Lazy<O>) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
