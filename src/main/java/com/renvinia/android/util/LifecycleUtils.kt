/*
 * Collects a Flow only while the LifecycleOwner is at least in the given state. Collection
 * restarts each time the owner re-enters that state and is cancelled when it drops below.
 */
package com.renvinia.android.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun <T> Flow<T>.collectWithLifecycle(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (T) -> Unit
) {
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(state) { collect(action) }
    }
}

/**
 * This variant for Java callers is fixed to STARTED and passes each value to an Observer instead
 * of a suspend lambda.
 */
fun <T> Flow<T>.collectWithLifecycleJava(
    lifecycleOwner: LifecycleOwner,
    observer: Observer<T>
) {
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collect { observer.onChanged(it) }
        }
    }
}
