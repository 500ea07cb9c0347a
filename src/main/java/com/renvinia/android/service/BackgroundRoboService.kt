package com.renvinia.android.service

import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import roboguice.service.RoboService

/**
 * Base of the bound services that do their work on one background thread and report back on
 * the main thread. Work is posted to mBackgroundHandler; listener callbacks to mMainThreadHandler.
 */
abstract class BackgroundRoboService : RoboService() {

    class BackgroundServiceBinder(val service: BackgroundRoboService) : Binder()

    @JvmField
    protected val mMainThreadHandler: Handler = Handler(Looper.getMainLooper())

    @JvmField
    protected var mBackgroundHandler: Handler = mMainThreadHandler

    private var mBackgroundThread: HandlerThread? = null

    private val mBinder = BackgroundServiceBinder(this)

    @Volatile
    var isCancelled = false
        private set

    protected abstract fun backgroundAction()

    override fun onCreate() {
        super.onCreate()

        val thread = HandlerThread(javaClass.simpleName)
        thread.start()
        mBackgroundThread = thread
        mBackgroundHandler = Handler(thread.looper)
    }

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    /**
     * Runs backgroundAction on the background thread.
     */
    fun startBackgroundAction() {
        mBackgroundHandler.post { backgroundAction() }
    }

    open fun cancel() {
        isCancelled = true
    }

    protected fun resetCancelled() {
        isCancelled = false
    }

    override fun onDestroy() {
        mBackgroundThread?.quitSafely()
        mBackgroundThread = null
        super.onDestroy()
    }
}
