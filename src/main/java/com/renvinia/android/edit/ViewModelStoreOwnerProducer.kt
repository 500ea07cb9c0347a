/*
 * Widens a typed owner producer to return a plain ViewModelStoreOwner, calling it again on every
 * invocation.
 */
package com.renvinia.android.edit

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer<out O : ViewModelStoreOwner>(
    private val ownerProducer: () -> O
) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
