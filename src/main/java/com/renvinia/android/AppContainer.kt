package com.renvinia.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Process-wide objects that are not tied to a screen.
 */
object AppContainer {
    /**
     * Lives as long as the process. A SupervisorJob keeps one failed job from cancelling the
     * others.
     */
    @JvmStatic
    val applicationIoScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
