/*
 * Scans camera frames for retail barcodes with ML Kit and passes each decoded value to a listener.
 * The camera side calls onImageAvailable, a mutex lets only one frame be scanned at a time, and
 * the scan runs in an IO coroutine tied to the activity's lifecycle. Results are delivered on the
 * main thread.
 */
package com.renvinia.android.add

import android.annotation.SuppressLint
import android.media.Image
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.camera2.CameraFragment
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class MlKitBarcodeDetectorBooks(val activity: FragmentActivity):
    CameraFragment.Decoder {

    interface Listener {
        fun didFindBarcode(result: MlKitBarcodeResult)
    }

    var listener: Listener? = null

    private val scanner: BarcodeScanner
    /**
     * Held from tryLock until the scan coroutine ends and never awaited, so frames that arrive
     * while busy are dropped, not queued.
     */
    private val jobMutex = Mutex()

    init {
        // Only these four formats are reported.
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E)
            .build()

        scanner = BarcodeScanning.getClient(options)

    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onImageAvailable(image: Image, rotationCompensation: Int): Boolean {
        // Skip this frame while a previous one is still being scanned
        if (!jobMutex.tryLock()) {
            // The image is not closed on this path.
            return false
        }

        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val barcodes = scanner.process(
                    InputImage.fromMediaImage(image, rotationCompensation)
                ).await()
                for (barcode in barcodes) {
                    // Barcodes without a raw value are skipped, and one frame may cause several
                    // callbacks.
                    barcode.rawValue?.let { value ->
                        withContext(Dispatchers.Main) {
                            listener?.didFindBarcode(MlKitBarcodeResult(value, barcode.boundingBox))
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("MlkitBC", "Barcode scanning failed", e)
            } finally {
                // This runs after success or failure, so the frame is released and the next frame
                // can take the lock.
                image.close()
                jobMutex.unlock()
            }
        }

        // Here the coroutine owns the image and closes it.
        return true
    }
}
