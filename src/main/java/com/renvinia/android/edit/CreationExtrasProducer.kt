/*
 * Supplies CreationExtras for building a view model. A non-null result from the caller's producer
 * wins. Otherwise the owner's default extras are used, or CreationExtras.Empty when the owner
 * offers none.
 */
package com.renvinia.android.edit

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer<out O : ViewModelStoreOwner>(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<O>
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        val value = extrasProducer?.invoke()
        if (value != null) {
            return value
        }

        // Reading owner.value here resolves the lazy owner only when the producer gave nothing.
        val result = owner.value
        return if (result is HasDefaultViewModelProviderFactory) {
            result.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
