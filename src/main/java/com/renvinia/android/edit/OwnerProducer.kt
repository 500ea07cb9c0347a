/*
 * Runs the wrapped function on each call and casts its result to ViewModelStoreOwner; a null or
 * other result throws.
 */
package com.renvinia.android.edit

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducer constructor(private val ownerProducer: () -> Any?) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = this.ownerProducer() as ViewModelStoreOwner
}
