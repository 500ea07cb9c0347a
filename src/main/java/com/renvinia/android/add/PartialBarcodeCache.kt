package com.renvinia.android.add

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Remembers, per main barcode, whether it is only a partial code (one that needs its extension to
 * be found). The first request for an unknown barcode starts a check through checker; the answer
 * is stored and reported to the listener.
 */
class PartialBarcodeCache(private val checker: (suspend (String) -> IsPartialResponse)? = null) {

    enum class Status {
        NOT_SEARCHED,
        SEARCHING,
        PARTIAL,
        NOT_PARTIAL,
    }

    interface Listener {
        fun didCheckBarcode(barcode: String?, found: Boolean)
    }

    private var listener: Listener? = null
    private val statuses = HashMap<String, Status>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Returns the stored status; an unknown barcode answers NOT_SEARCHED and is checked once.
     */
    fun getStatus(barcode: String): Status {
        val status = statuses[barcode]
        if (status != null) {
            return status
        }
        val checker = checker ?: return Status.NOT_SEARCHED
        statuses[barcode] = Status.SEARCHING
        scope.launch {
            val response = checker(barcode)
            if (response.isError) {
                // A failed check is forgotten so a later scan asks again.
                statuses.remove(barcode)
                listener?.didCheckBarcode(barcode, false)
            } else {
                statuses[barcode] = if (response.isPartial) Status.PARTIAL else Status.NOT_PARTIAL
                listener?.didCheckBarcode(barcode, response.isPartial)
            }
        }
        return Status.NOT_SEARCHED
    }
}
