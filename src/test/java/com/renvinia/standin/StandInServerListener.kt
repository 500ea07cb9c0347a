package com.renvinia.standin

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Starts the stand-in server of stubs/ (CoreServer) before the tests run: the program fetches the
 * currency list at every start, and the add screens search Core. pom.xml names this listener.
 */
class StandInServerListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        CoreServer.start()
    }
}
