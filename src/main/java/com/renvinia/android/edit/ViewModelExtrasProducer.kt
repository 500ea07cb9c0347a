package com.renvinia.android.edit

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * The optional producer is called again on each invoke; its result is not cached.
 */
class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Fall back to the activity's default extras when no producer gives any
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
