/*
 * Runs a camera barcode scanner that turns per-frame detections into confirmed barcode reports,
 * optionally waiting for a supplemental extension code after the main code. didScan counts how
 * many frames each code has been seen in. When the main code reaches its threshold, it either
 * reports the code at once or enters an extension search guarded by a timer. That search ends
 * either with the main code plus the extension, or with the main code alone when the timer fires
 * or the frame limit is reached. Every report goes through reportBarcodeFound, which notifies the
 * listener on the main thread and pauses decoding for a cooldown. willBecomeActive and
 * willBecomeInactive start and stop scanning and attach or detach the partial-cache listener,
 * which can lengthen an extension search.
 */
package com.renvinia.android.add

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.camera2.CameraFragment
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.CountedSet
import com.renvinia.android.util.Prefs
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import com.renvinia.databinding.BarcodeScanFragmentBinding
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min

/**
 * Relies on CameraFragment for startScanning, stopScanning, pauseDecoding, resumeDecoding and
 * focus control. As a ResizableController it reports a 300 by 100 dp minimum and its root view as
 * the resizable view.
 */
abstract class BarcodeScanFragment : CameraFragment(), ResizableController {

    /**
     * Callbacks to the host. onBarcodeRead is posted through mainThreadHandler; the two button
     * callbacks come from click listeners set in onViewCreated.
     */
    interface BarcodeCaptureListener {
        fun onBarcodeRead(barcodeScanFragment: BarcodeScanFragment, barcode: String)
        fun didPushManualInputButton(barcodeScanFragment: BarcodeScanFragment)
        fun didPushToggleQueueButton()
    }

    private var appConstants: AppConstants? = null
    private var prefs: Prefs? = null
    private var barcodeCaptureListener: BarcodeCaptureListener? = null
    private var _binding: BarcodeScanFragmentBinding? = null
    /**
     * Throws if read before onCreateView has set _binding, so view work must happen only after the
     * view exists.
     */
    val binding get() = _binding!!

    /**
     * Holds the pending hide task so a newer showAlreadyScanned call can cancel it.
     */
    private var alreadyScannedTimer: TimerTask? = null
    /**
     * Shared by the cooldown and hide tasks. Timer runs tasks on its own background thread, so
     * those tasks post back before touching views.
     */
    private val timer = Timer()

    /**
     * Maps each code to the number of frames it was read in; compared against
     * MAIN_BARCODE_THRESHOLD and EXTENSION_THRESHOLD.
     */
    private val barcodeCountedSet = CountedSet<String>()
    private val extensionCountedSet = CountedSet<String>()
    var extensionSupport = false
    /**
     * True from the moment a main code is confirmed with extension support until a report is made.
     */
    private var isTryingExtension = false
    /**
     * Main code being extended; reset to an empty string after each report.
     */
    private var currentMainBarcode = ""
    /**
     * Start time and frame count of the current extension search, used in logs and in the
     * frame-limit fallback.
     */
    private var extensionSearchTime: Long = 0
    private var extensionReadTries = 0
    /**
     * A fresh Timer is created for each search; it is cancelled whenever a report is made or the
     * window is lengthened.
     */
    private var extensionSearchTimer: Timer? = null

    private var isActive = false // Set by willBecomeActive / willBecomeInactive
    var manualInputOkButtonText = "Search"
    var showViewFinder = false
    var showManualInputButton = false
    var showToggleQueueButton = false
        set(value) {
            field = value
            updateToggleQueueButtonVisibility()
        }

    /**
     * Keeps the inset padding and queue icon in a ViewModel so they persist across view
     * recreation.
     */
    private val viewModel by viewModels<MyViewModel>()

    private val partialBarcodeCache = PartialBarcodeCache()
    /**
     * Cache results can arrive after the search has moved on. Only a result for the code being
     * extended is acted on; any other result is ignored.
     */
    private val partialCacheListener = object : PartialBarcodeCache.Listener {
        override fun didCheckBarcode(barcode: String?, found: Boolean) {
            if(barcode == currentMainBarcode) {
                if (found) { // Only extend timer if a cached partial is found.
                    setExtensionTimerToExtended()
                }
            }
        }
    }

    /**
     * True between a report and the end of SCAN_COOLDOWN_TIME; didScan drops every frame while it
     * is set.
     */
    internal var isOnCoolDown = false

    companion object {
        private const val AJ_DEBUG = false
        private const val MINIMUM_SCAN_TIME = 1000
        private const val ALREADY_SCANNED_MESSAGE_TIME = 2000L
        const val SCAN_COOLDOWN_TIME = 2000L
        /**
         * A code must be read in at least 2 frames before it counts.
         */
        private const val MAIN_BARCODE_THRESHOLD = 2
        private const val EXTENSION_THRESHOLD = 2
        private const val EXTENSION_SEARCH_TIME = 1500L
        /**
         * The fallback in didScan needs 15 search frames and more than MINIMUM_SCAN_TIME ms to
         * pass, and the cache status must not be PARTIAL.
         */
        private const val EXTENSION_SEARCH_FRAME_LIMIT = 15
        private const val PARTIAL_BARCODE_EXTENSION_SEARCH_TIME = 5000L
        private const val TRYING_TO_FIND_EXTENSION_STRING = "Finding extension..."
        private const val EXTENSION_FOUND_STRING = "Barcode + extension found"
        private const val EXTENSION_NOT_FOUND_STRING = "Barcode found"
        private const val PARTIAL_BARCODE_FOUND_STRING = "Partial found, scanning for extension"
        private const val SEARCHING_TEXT = "Checking Core"

        /**
         * Strips the leading zero of 13-character codes and keeps the extension: "0123456789012"
         * becomes "123456789012". A 12-character code, or one not starting with '0', passes
         * through unchanged.
         */
        fun convertEan13ToUpcA(detections: List<ScanResult>) = detections
            .map {
                if (it.text.length == 13 && it.text[0] == '0') {
                    ScanResult(it.text.substring(1), it.extension)
                } else {
                    it
                }
            }

        /**
         * Collecting into a set means an extension repeated within one frame counts once; null and
         * empty extensions are skipped.
         */
        fun getExtensionBarCodes(detections: List<ScanResult>): List<String> {
            val extensionBarCodes = mutableSetOf<String>()

            for (code in detections) {
                val extension = code.extension

                if (extension != null && extension.isNotEmpty()) {
                    extensionBarCodes.add(extension)
                }
            }
            return extensionBarCodes.toList()
        }
    }

    class MyViewModel : ViewModel() {
        var bottomPadding = 0
        /**
         * Lazy LiveData with initial values: the default queue icon, and padding applied.
         */
        val queueIconResId by lazy { MutableLiveData(R.drawable.ic_queue_up36) }
        val shouldApplyBottomPadding by lazy { MutableLiveData(true) }
    }

    /**
     * Worked example for a 1000 x 2000 px view: width 900, height 450 without extension support or
     * 300 with it, capped at 2000 minus 16 dp. Margins are 50 horizontally and (2000 - 450) / 2 =
     * 775 vertically, which centres the frame.
     */
    private fun layoutViewFinder() {
        val view = view ?: return

        val width = (view.width * 0.9).toInt()

        val heightForSingleBarcode = width / 2
        val height : Int = if (extensionSupport) {
            // Reserve at least 1/3 of the view finder for single barcode (other part for extension).
            width / 3
        } else {
            heightForSingleBarcode
        }

        val screenHeight = view.height

        val maxHeight = screenHeight - CLZUtils.convertDpToPixel(16)
        val viewFinderHeight = min(height, maxHeight)

        val horizontalMargin = (view.width - width) / 2
        val verticalMargin = (view.height - viewFinderHeight) / 2

        if (showViewFinder) {
            // When the finder's bottom edge (height plus top margin) falls below the manual input
            // button's top, the button moves right to a fifth of the view width; otherwise it sits
            // 4 dp from the left.
            if (viewFinderHeight + verticalMargin > binding.manualInputImageButton.top) {
                (binding.manualInputImageButton.layoutParams as FrameLayout.LayoutParams).let {
                    it.leftMargin = view.width / 5
                    binding.manualInputImageButton.layoutParams = it
                }
            } else {
                (binding.manualInputImageButton.layoutParams as FrameLayout.LayoutParams).let {
                    it.leftMargin = CLZUtils.convertDpToPixel(4)
                    binding.manualInputImageButton.layoutParams = it
                }
            }
        }

        val params = FrameLayout.LayoutParams(width, viewFinderHeight).apply {
            setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
        }
        binding.viewFinderFrameLayout.layoutParams = params

        if (showViewFinder) {
            binding.viewFinderFrameLayout.visibility = View.VISIBLE
        } else {
            binding.viewFinderFrameLayout.visibility = View.GONE
        }
        // Posted so the new params are picked up in a later pass, not during the layout pass that
        // may have triggered this call.
        binding.viewFinderFrameLayout.post {
            binding.viewFinderFrameLayout.requestLayout()
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; timer callbacks post through
     * it to reach the views.
     */
    private val mainThreadHandler = Handler()

    /**
     * Cancelling the search timer first stops a pending fallback from reporting a second time
     * after this report.
     */
    private fun reportBarcodeFound(barcode: String) {
        extensionSearchTimer?.cancel()
        extensionSearchTimer = null


        mainThreadHandler.post { barcodeCaptureListener?.onBarcodeRead(this, barcode) }

        // The cooldown flag and the decoding pause are set together. The timer task later clears
        // the flag, restores the frame colour, hides the status text and resumes decoding, all on
        // the main thread.
        isOnCoolDown = true
        pauseDecoding()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // End the cooldown on the main thread
                mainThreadHandler.post {
                    isOnCoolDown = false
                    binding.viewFinderFrameLayout?.setColor(Color.parseColor("#FFFFFF"))
                    binding.searchExtensionTextView?.visibility = View.GONE
                    resumeDecoding()
                }
            }
        }, SCAN_COOLDOWN_TIME)
        binding.viewFinderFrameLayout?.setColor(Color.parseColor("#00FF00"))
    }

    /**
     * Fallback that reports the main code without an extension; it is called from the search
     * timers and the frame limit in didScan. State is reset before reporting, and
     * currentMainBarcode is cleared only afterwards because reportBarcodeFound reads it.
     */
    internal fun reportMainBarcode() {
        val endTime = System.currentTimeMillis()
        Log.d(
            "Scanner",
            "Failed to find extension in $extensionReadTries tries / ${endTime - extensionSearchTime} ms."
        )
        barcodeCountedSet.clear()
        extensionCountedSet.clear()
        extensionReadTries = 0
        isTryingExtension = false
        binding.searchExtensionTextView?.text = EXTENSION_NOT_FOUND_STRING
        binding.searchExtensionTextView?.visibility = View.VISIBLE
        layoutViewFinder()
        reportBarcodeFound(currentMainBarcode)

        currentMainBarcode = ""
    }

    /**
     * Each call cancels the pending timer and starts a new 5000 ms one. A PARTIAL status seen 3 s
     * into a window therefore restarts the full 5000 ms rather than adding to what is left.
     */
    private fun setExtensionTimerToExtended() {
        binding.searchExtensionTextView?.text = PARTIAL_BARCODE_FOUND_STRING
        // If we find a cache of the partial code, extend the search for
        // longer, since most of the time we won't find the extension in a
        // normal _scan window.
        extensionSearchTimer?.cancel()
        extensionSearchTimer = Timer()
        extensionSearchTimer?.schedule(object : TimerTask() {
            override fun run() {
                mainThreadHandler.post {
                    reportMainBarcode()
                }
            }
        }, PARTIAL_BARCODE_EXTENSION_SEARCH_TIME)
    }

    /**
     * Uses the system-bar bottom inset stored by the insets listener, or 0 when padding is turned
     * off, and keeps the other three paddings.
     */
    private fun updateBottomPadding() {
        if (viewModel.shouldApplyBottomPadding.value == true) {
            binding.bottomBlock.setPadding(
                binding.bottomBlock.paddingLeft,
                binding.bottomBlock.paddingTop,
                binding.bottomBlock.paddingRight,
                viewModel.bottomPadding
            )
        } else {
            binding.bottomBlock.setPadding(
                binding.bottomBlock.paddingLeft,
                binding.bottomBlock.paddingTop,
                binding.bottomBlock.paddingRight,
                0
            )
        }
    }

    /**
     * Returns early with no view; showToggleQueueButton's setter and onViewCreated both call this.
     */
    private fun updateToggleQueueButtonVisibility() {
        if(view == null) {
            return
        }
        if (showToggleQueueButton) {
            binding.toggleQueueButton?.visibility = View.VISIBLE
            binding.bottomBlockLeftSpacer?.visibility = View.INVISIBLE
        } else {
            binding.toggleQueueButton?.visibility = View.GONE
            binding.bottomBlockLeftSpacer?.visibility = View.GONE
        }
    }

    /**
     * Example with extension support: frame 1 reads "123456789012" with extension "12", so both
     * counts become 1. Frame 2 brings the main count to 2 and starts the search; the extension
     * counts are not cleared here, so frame 2 also brings "12" to 2. Frame 3, now in search mode,
     * pushes "12" past the threshold and reports "12345678901212".
     */
    fun didScan(currentDetections: List<ScanResult>) {
        for (det in currentDetections) {
            Log.d("scanned", "scanned ${det.text}")
        }
        val detections = convertEan13ToUpcA(currentDetections)
        // Only the first detection is treated as the main code.
        val barcode = detections[0]
        // The EAN-13 conversion runs before this check, so frames during cooldown are converted
        // and then dropped.
        if (isOnCoolDown) {
            return
        }
        if (!isTryingExtension) {
            if (barcode.text.isNotEmpty()) {
                barcodeCountedSet.add(barcode.text)
                val extensionBarCodes = getExtensionBarCodes(detections)
                for (extensionBarCode in extensionBarCodes) {
                    extensionCountedSet.add(extensionBarCode)
                }

                // Main barcode read
                if ((barcodeCountedSet.get(barcode.text) ?: 0) >= MAIN_BARCODE_THRESHOLD) {
                    // Clearing here means a later confirmation of the same code needs another 2
                    // frames.
                    barcodeCountedSet.clear()
                    if (extensionSupport) {
                        currentMainBarcode = barcode.text
                        isTryingExtension = true
                        extensionSearchTime = System.currentTimeMillis()
                        binding.viewFinderFrameLayout.setColor(Color.parseColor("#FF8000"))
                        extensionSearchTimer?.cancel()
                        extensionSearchTimer = null
                        extensionSearchTimer = Timer()
                        binding.searchExtensionTextView?.text = TRYING_TO_FIND_EXTENSION_STRING
                        binding.searchExtensionTextView?.visibility = View.VISIBLE
                        layoutViewFinder()
                        // Without a PARTIAL status this 1500 ms timer ends the search;
                        // setExtensionTimerToExtended may replace it below or from the cache
                        // listener.
                        extensionSearchTimer?.schedule(object : TimerTask() {
                            override fun run() {
                                mainThreadHandler.post {
                                    reportMainBarcode()
                                }
                            }
                        }, EXTENSION_SEARCH_TIME)
                        // PARTIAL lengthens the window at once. NOT_SEARCHED only changes the
                        // status text, and a later cache result can still lengthen the window
                        // through partialCacheListener.
                        val barcodeStatus = partialBarcodeCache.getStatus(barcode.text)
                        if (barcodeStatus === PartialBarcodeCache.Status.PARTIAL) {
                            setExtensionTimerToExtended()
                        } else if (barcodeStatus === PartialBarcodeCache.Status.NOT_SEARCHED) {
                            binding.searchExtensionTextView?.text = SEARCHING_TEXT
                        }
                    } else if (!isTryingExtension) { // Main barcode only
                        reportBarcodeFound(barcode.text)
                    }
                }
            }
        } else { // Attempting to find extension
            // In search mode the status is looked up for this frame's first code, which need not
            // equal currentMainBarcode.
            val barcodeStatus = partialBarcodeCache.getStatus(barcode.text)
            if (barcodeStatus === PartialBarcodeCache.Status.PARTIAL) {
                setExtensionTimerToExtended()
            } else if (barcodeStatus === PartialBarcodeCache.Status.NOT_SEARCHED) {
                binding.searchExtensionTextView?.text = SEARCHING_TEXT
            }
            extensionReadTries++
            val currentTime = System.currentTimeMillis()
            val timeElapsed = currentTime - extensionSearchTime
            val extensionBarCodes = getExtensionBarCodes(detections)
            // Extension read
            for (extensionBarCode in extensionBarCodes) {
                extensionCountedSet.add(extensionBarCode)
                if ((extensionCountedSet.get(extensionBarCode) ?: 0) >= EXTENSION_THRESHOLD
                ) {
                    Log.d(
                        "Scanner",
                        "Found extension in $extensionReadTries tries / $timeElapsed ms."
                    )
                    extensionSearchTimer?.cancel()
                    extensionSearchTimer = null
                    barcodeCountedSet.clear()
                    extensionCountedSet.clear()
                    isTryingExtension = false
                    extensionSearchTime = 0
                    extensionReadTries = 0
                    binding.searchExtensionTextView?.text = EXTENSION_FOUND_STRING
                    binding.searchExtensionTextView?.visibility = View.VISIBLE
                    layoutViewFinder()
                    // Joined with an empty separator, so the extension is appended directly to the
                    // main code.
                    val completeScan = CLZStringUtils.concatWithSeparator(
                        currentMainBarcode,
                        extensionBarCode,
                        ""
                    )
                    reportBarcodeFound(completeScan)
                    currentMainBarcode = ""
                }
            }
            // Example: on the 15th search frame at 1200 ms with status NOT_SEARCHED, the main code
            // is reported alone. With PARTIAL the frame limit is ignored and the extended timer
            // decides. The isTryingExtension check skips this when this frame already reported an
            // extension.
            if (isTryingExtension && extensionReadTries >= EXTENSION_SEARCH_FRAME_LIMIT && timeElapsed > MINIMUM_SCAN_TIME && barcodeStatus != PartialBarcodeCache.Status.PARTIAL) {
                reportMainBarcode()
            }
        }
    }

    /**
     * Minimum size handed to the resizing controller.
     */
    override fun getMinimumSizeDp() = Size(300, 100)

    override fun getResizableView() = view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appConstants = CLZApplication.instance.appConstants
        prefs = CLZApplication.instance.prefs

        // Observers use the fragment as owner, so values are delivered only once it is started,
        // after onViewCreated has set the binding.
        viewModel.queueIconResId.observe(this) { resId -> binding.toggleQueueButton.setImageResource(resId) }
        viewModel.shouldApplyBottomPadding.observe(this) {
            updateBottomPadding()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BarcodeScanFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows the low-quality notice when ContextUtils.canScanBarcodes reports the device cannot
        // scan; startScanning checks the same condition.
        if (ContextUtils.canScanBarcodes(context)) {
            binding.lowQualityCameraTextView?.visibility = View.GONE
        } else {
            binding.lowQualityCameraTextView?.visibility = View.VISIBLE
        }

        // Automatically focus camera on the center when touched.
        view.setOnClickListener {

            // Focus is requested only when manual focus is enabled.
            if (isManualFocusEnabled()) {
                requestFocus()
            }
        }

        binding.viewFinderFrameLayout.setColor(Color.parseColor("#FFFFFF"))
        // Re-runs the sizing only when the bounds actually change, because layoutViewFinder itself
        // triggers another layout.
        view.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            // only re-layout if layout size has changed
            if (top != oldTop || left != oldLeft || right != oldRight || bottom != oldBottom) {
                layoutViewFinder()
            }
        }

        binding.manualInputImageButton.setOnClickListener {
            barcodeCaptureListener?.didPushManualInputButton(this@BarcodeScanFragment)
        }

        // Read once here, so changing showManualInputButton after the view exists has no effect
        // until the view is recreated.
        if (showManualInputButton)
            binding.manualInputImageButton.visibility = View.VISIBLE
        else
            binding.manualInputImageButton.visibility = View.GONE

        binding.toggleQueueButton.setOnClickListener { barcodeCaptureListener?.didPushToggleQueueButton() }
        // Applies the current icon to a newly created view directly, because the fragment-owned
        // observer is not re-notified when only the view is recreated.
        viewModel.queueIconResId.value?.let { binding.toggleQueueButton.setImageResource(it) }

        layoutViewFinder()
        updateToggleQueueButtonVisibility()

        // Stores the bottom system-bar inset and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            viewModel.bottomPadding = insets.bottom
            updateBottomPadding()
            windowInsets
        }
    }

    fun setBarcodeCaptureListener(barcodeCaptureListener: BarcodeCaptureListener?) {
        this.barcodeCaptureListener = barcodeCaptureListener
    }

    fun setQueueButtonResId(resId: Int) {
        // Flows to the button through the LiveData observer set in onCreate.
        viewModel.queueIconResId.value = resId
    }

    fun setShouldApplyBottomPadding(shouldApply: Boolean) {
        // Triggers updateBottomPadding through the observer set in onCreate.
        viewModel.shouldApplyBottomPadding.value = shouldApply
    }

    /**
     * A new call cancels the previous hide task, so the message stays visible for the full 2000 ms
     * after the most recent call.
     */
    fun showAlreadyScanned(barcode: String) {
        alreadyScannedTimer?.cancel()
        alreadyScannedTimer = null

        binding.alreadyScannedTextView?.text = barcode
        binding.alreadyScannedTextView?.animate()?.alpha(1f)
        val hideTask = object : TimerTask() {
            override fun run() {
                val view = binding.alreadyScannedTextView
                if (view != null) {
                    // The task runs on the timer thread, so the fade-out is posted to the view.
                    view.post {
                        binding.alreadyScannedTextView?.animate()?.alpha(0f)
                    }
                }
            }
        }
        alreadyScannedTimer = hideTask
        timer.schedule(hideTask, ALREADY_SCANNED_MESSAGE_TIME)
    }

    /**
     * Skips starting when the fragment has no context or the device cannot scan barcodes.
     */
    override fun startScanning() {
        if (context == null) {
            return
        }
        if (!ContextUtils.canScanBarcodes(context)) {
            return
        }
        super.startScanning()
    }

    /**
     * Paired with willBecomeInactive: scanning and the cache listener are attached and detached
     * together.
     */
    fun willBecomeActive() {
        this.isActive = true

        startScanning()

        // Add the listener to the partials cache
        partialBarcodeCache.setListener(partialCacheListener)
    }

    fun willBecomeInactive() {
        this.isActive = false

        stopScanning()

        // We'll set the partials cache to null
        partialBarcodeCache.setListener(null)
    }
}
