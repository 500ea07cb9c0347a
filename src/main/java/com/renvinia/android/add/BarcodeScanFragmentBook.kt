/*
 * Scans books with the camera using two decoders at once, an ML Kit barcode detector and an ISBN
 * text recognizer. Each detector reports through its own listener object. A hit becomes a
 * ScanResult passed to didScan, and its bounding box is converted to view coordinates and drawn on
 * an overlay. The detectors are created in onCreate, which the decoders getter relies on. The two
 * overlay views are created in onViewCreated, so detector callbacks must not arrive before that.
 */
package com.renvinia.android.add

import android.graphics.RectF
import android.os.Bundle
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.camera2.BarcodeTrackingView
import com.renvinia.android.camera2.CameraFragment
import com.renvinia.android.camera2.OcrTrackingView
import org.apache.commons.validator.routines.ISBNValidator

class BarcodeScanFragmentBook : BarcodeScanFragment() {

    private lateinit var ocrTrackingView: OcrTrackingView
    private lateinit var barcodeTrackingView: BarcodeTrackingView
    private lateinit var ocrDetector: IsbnOcrDetector
    private lateinit var mlkitBarcodeDetector: MlKitBarcodeDetectorBooks
    
    /**
     * A found ISBN is reported, logged and outlined. updateTracking only moves the outline without
     * reporting a scan.
     */
    private val isbnOcrDetectorListener = object : IsbnOcrDetector.Listener {
        override fun didFindIsbn(result: OcrResult) {
            didScan(listOf(ScanResult(result.scanned, null)))
            AnalyticsHelper.logEvent("scanned_isbn", null) 
            updateOcrTracking(result)
        }

        override fun updateTracking(result: OcrResult) {
            updateOcrTracking(result)
        }
    }
    
    private val mlKitBarcodeDetectorListener = object : MlKitBarcodeDetectorBooks.Listener {
        override fun didFindBarcode(result: MlKitBarcodeResult) {
            val barcode = result.barcode
            // Only codes that pass ISBN-13 or ISBN-10 validation are accepted. Any other barcode
            // is dropped with no scan, log or outline.
            val isValid = ISBNValidator.getInstance().isValidISBN13(barcode) || 
                          ISBNValidator.getInstance().isValidISBN10(barcode)
                          
            if (isValid) {
                didScan(listOf(ScanResult(result.barcode, null)))
                AnalyticsHelper.logEvent("scanned_barcode", null)
                result.boundingBox?.let { box ->
                    val rect = RectF(box)
                    // When the conversion returns null, the scan still counts but no outline is
                    // drawn.
                    val viewRect = convertOutputRectToViewRect(rect)
                    if (viewRect != null) {
                        barcodeTrackingView.setTrackingRect(viewRect)
                    }
                }
            }
        }
    }
    
    private fun updateOcrTracking(result: OcrResult) {
        // Results without a bounding box leave the OCR outline unchanged.
        result.boundingBox?.let { box ->
            val rectF = convertOutputRectToViewRect(RectF(box))
            if (rectF != null) {
                ocrTrackingView.setOcrTrackingRect(rectF)
            }
        }
    }
    
    /**
     * Builds a new list on each read, with the barcode detector first and then OCR. It fails if
     * onCreate has not yet initialised both detectors.
     */
    override val decoders: List<CameraFragment.Decoder>
        get() = listOf(mlkitBarcodeDetector, ocrDetector)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned after super.onCreate, so this list replaces whatever the base class set there.
        targetSizes = listOf(Size(1920, 1080), Size(1280, 720))

        ocrDetector = IsbnOcrDetector(requireActivity())
        ocrDetector.listener = isbnOcrDetectorListener
        
        mlkitBarcodeDetector = MlKitBarcodeDetectorBooks(requireActivity())
        mlkitBarcodeDetector.listener = mlKitBarcodeDetectorListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both overlays fill the root frame and are added after its existing children. The barcode
        // overlay is added last, so it draws on top of the OCR overlay.
        ocrTrackingView = OcrTrackingView(view.context).also {
            it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        rootFrameLayout.addView(ocrTrackingView)
        
        barcodeTrackingView = BarcodeTrackingView(view.context).also {
            it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        rootFrameLayout.addView(barcodeTrackingView)
    }
}
