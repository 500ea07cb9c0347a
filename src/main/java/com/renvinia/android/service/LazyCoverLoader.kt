/*
 * Keeps a queue of cover downloads that is also stored in the database, and works through it on
 * one background coroutine at a time. Requests come in from the database load in init or from
 * addCoverRequest. startWorker launches processQueue only when no worker is active and the loader
 * is not paused. processQueue takes the request at the head, downloads it to a temp file, lets the
 * subclass save it, then removes it from the database and from the in-memory queue. The queue,
 * both counters and the worker are all guarded by the queue's lock, and each step ends with a
 * snapshot sent to the listener on the main thread.
 */
package com.renvinia.android.service

import android.content.Context
import android.util.Log
import com.renvinia.android.AppContainer
import com.renvinia.android.database.Database
import com.renvinia.android.database.getAllCoverRequests
import com.renvinia.android.util.ConnectivityTester
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.QueryExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads queued covers one at a time in the background and hands each file to
 * saveCoverToItem. The queue is stored in the database, so it survives a restart; it is read
 * back when the loader is created.
 */
abstract class LazyCoverLoader(context: Context, private val database: Database, private val filePathHelper: FilePathHelper) {

    open class CoverRequest(val id: Int, val url: String, val coverType: CoverType, val coverTimeStamp: Long)

    open class CoverDownloadResult(val id: Int, val coverType: CoverType, val coverPath: String)

    interface Listener {
        fun didUpdateQueue(queueSize: Int, progress: Int, max: Int, coverDownloadResult: CoverDownloadResult?, isConnectionPaused: Boolean, isNetworkAvailable: Boolean)
    }

    private val appContext: Context = context.applicationContext
    private val connectivityTester = ConnectivityTester(appContext)
    /**
     * Pending requests in download order, guarded by their own monitor, which also guards
     * progress, max and worker; addCoverRequest and init keep at most one entry per id and cover
     * type.
     */
    private val queue = ArrayList<CoverRequest>()
    private var worker: Job? = null

    @Volatile
    var listener: Listener? = null

    @Volatile
    private var isPaused = false

    /**
     * Covers done and covers queued since the last resetCounters, for the progress bar.
     */
    private var progress = 0
    private var max = 0

    init {
        AppContainer.applicationIoScope.launch {
            val stored = database.helper.getAllCoverRequests()
            synchronized(queue) {
                for (request in stored) {
                    // Skips stored requests that addCoverRequest already queued before this load
                    // finished, so the same id and cover type is not queued twice.
                    if (queue.none { it.id == request.id && it.coverType == request.coverType }) {
                        queue.add(request)
                        max++
                    }
                }
            }
            startWorker()
        }
    }

    /**
     * Saves the downloaded file to the item the request names. Null when nothing is reported.
     */
    protected abstract fun saveCoverToItem(request: CoverRequest, file: File): CoverDownloadResult?

    /**
     * Replaces a queued request of the same item and cover type.
     */
    fun addCoverRequest(coverRequest: CoverRequest) {
        synchronized(queue) {
            // The old entry is dropped first, so a cover requested again moves to the back of the
            // queue with its new URL.
            queue.removeAll { it.id == coverRequest.id && it.coverType == coverRequest.coverType }
            queue.add(coverRequest)
            max++
        }
        startWorker()
    }

    fun removeCoverRequest(id: Int, coverType: CoverType) {
        synchronized(queue) {
            queue.removeAll { it.id == id && it.coverType == coverType }
        }
        // The stored row is deleted too, so the request is not read back on the next start.
        database.helper.removeRequestFromQueue(id, coverType)
    }

    /**
     * Moves the item's requests to the front of the queue.
     */
    fun prioritize(id: Int) {
        synchronized(queue) {
            // filter keeps the item's requests in their queued order, so [A front, B, A back] with
            // prioritize(A) becomes [A front, A back, B].
            val requests = queue.filter { it.id == id }
            queue.removeAll(requests)
            queue.addAll(0, requests)
        }
    }

    fun pause() {
        // Only read at the top of processQueue's loop, so a download already under way still
        // finishes and is saved.
        isPaused = true
    }

    fun resume() {
        isPaused = false
        startWorker()
    }

    fun getQueueSize(): Int = synchronized(queue) { queue.size }

    fun resetCounters() {
        synchronized(queue) {
            progress = 0
            max = queue.size
        }
    }

    private fun startWorker() {
        synchronized(queue) {
            // The check and the launch share the lock, so two callers cannot start two workers.
            if (worker?.isActive == true || isPaused) return
            worker = AppContainer.applicationIoScope.launch { processQueue() }
        }
    }

    private suspend fun processQueue() {
        while (!isPaused) {
            // Worker is cleared under the same lock that startWorker takes. Without this, a
            // request added just as the queue empties would find the finishing job still active
            // and would not be picked up.
            val request = synchronized(queue) { queue.firstOrNull() ?: run { worker = null; null } } ?: break
            if (!connectivityTester.isConnected()) {
                notifyListener(null)
                break
            }

            val file = download(request)
            // A failed download stays queued and is tried again on the next start.
            if (file == null) {
                notifyListener(null)
                break
            }

            val result = saveCoverToItem(request, file)
            // The row is removed only after saveCoverToItem returns, so a crash before then leaves
            // the request to be read back.
            database.helper.removeRequestFromQueue(request.id, request.coverType)
            synchronized(queue) {
                queue.remove(request)
                progress++
            }
            notifyListener(result)
        }
    }

    private fun download(request: CoverRequest): File? {
        return try {
            // execute() blocks and runs on the IO scope. Request.Builder.url throws
            // IllegalArgumentException for a malformed URL, which is caught below.
            QueryExecutor.okHttpClient.newCall(Request.Builder().url(request.url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) return null
                val file = File.createTempFile("cover", null, appContext.cacheDir)
                file.outputStream().use { body.byteStream().copyTo(it) }
                file
            }
        } catch (e: IOException) {
            Log.w(LOG, "Could not download " + request.url, e)
            null
        } catch (e: IllegalArgumentException) {
            Log.w(LOG, "Bad cover URL " + request.url, e)
            null
        }
    }

    private suspend fun notifyListener(result: CoverDownloadResult?) {
        val (queueSize, currentProgress, currentMax) = synchronized(queue) { Triple(queue.size, progress, max) }
        val isNetworkAvailable = connectivityTester.isConnected()
        // The queue numbers are copied under the lock first, and only then is the listener called
        // on the main thread.
        withContext(Dispatchers.Main) {
            listener?.didUpdateQueue(queueSize, currentProgress, currentMax, result, isPaused, isNetworkAvailable)
        }
    }

    companion object {
        private val LOG: String = LazyCoverLoader::class.java.simpleName
    }
}
