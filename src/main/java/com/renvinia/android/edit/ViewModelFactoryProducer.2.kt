/*
 * Picks the view model factory for a lazily resolved owner. It uses the owner's default factory
 * when the owner provides one, and otherwise the fragment's default. The first call resolves the
 * owner.
 */
package com.renvinia.android.edit

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProducer<out O : ViewModelStoreOwner>(
    private val fragment: Fragment,
    private val owner: Lazy<O>
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        val result = owner.value as? HasDefaultViewModelProviderFactory
        return result?.getDefaultViewModelProviderFactory() ?: fragment.getDefaultViewModelProviderFactory()
    }
}
