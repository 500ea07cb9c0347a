/*
 * Shows a barcode scanner in a pop-up dialog, fits the scanner area to a 4:3 box inside the
 * window, and passes each scanned barcode to a listener after an optional vibration and beep.
 * Subclasses create the scanner fragment; onViewCreated reuses one already held under the tag or
 * adds a new one, then wires the capture listener and applies the size. The scanner is activated
 * in onResume and deactivated in onPause. A configuration change recomputes the size and restarts
 * the scanner. The beep is loaded with the view and its pool released on dismissal.
 */
package com.renvinia.android.main

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.add.BarcodeScanFragment
import com.renvinia.android.fragment.PopUpDialogFragment
import com.renvinia.android.util.Prefs

abstract class BarcodeScanPopUpFragment : PopUpDialogFragment() {
	private lateinit var prefs: Prefs
	private lateinit var vibrator: Vibrator
	private lateinit var rootFrameLayout: FrameLayout
	private lateinit var captureFragmentHolder: FrameLayout

	/**
	 * Pixel size of the scanner area, set by computeSize and applied by updateSize; both stay 0
	 * while no activity is available.
	 */
	private var scanWidth: Int = 0
	private var scanHeight: Int = 0

	/**
	 * Copied onto the scanner fragment only in onViewCreated, so it must be set before the view is
	 * created.
	 */
	var extensionSupport: Boolean = false

	/**
	 * Plays up to 10 streams at once on the music stream.
	 */
	private val soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 0)
    private var beepSoundId: Int = 0

	var captureFragment: BarcodeScanFragment? = null

    var listener: Listener? = null

    /**
     * Only barcode reads are forwarded; the queue and manual input buttons do nothing here.
     */
    val barcodeCaptureListener: BarcodeScanFragment.BarcodeCaptureListener = object : BarcodeScanFragment.BarcodeCaptureListener {
        override fun onBarcodeRead(captureFragment: BarcodeScanFragment, barcode: String) {
            didScanBarcode(barcode)
        }

		override fun didPushToggleQueueButton() {

        }

		override fun didPushManualInputButton(captureFragment: BarcodeScanFragment) {
        }
    }

	abstract fun getNewBarcodeScanFragment(): BarcodeScanFragment

	/**
	 * Example at density 1 with a 2000x400 decor: heightMax is 360 and widthMax 1800 is capped to
	 * 600. The height of 450 exceeds 360, so the result is 480x360. Without an activity the sizes
	 * are left unchanged.
	 */
	private fun computeSize() {
		getActivity()?.let {
			val decorView = it.getWindow().getDecorView()
			val scanHeightMax = (decorView.getHeight() * 0.9).toInt()
			var scanWidthMax = (decorView.getWidth() * 0.9).toInt()

			if (scanWidthMax > CLZUtils.convertDpToPixel(MAX_WIDTH_DP)) {
				scanWidthMax = CLZUtils.convertDpToPixel(MAX_WIDTH_DP)
			}

			scanWidth = scanWidthMax
			scanHeight = (scanWidthMax * 0.75).toInt()

			if (scanHeight > scanHeightMax) {
				scanHeight = scanHeightMax
				scanWidth = (scanHeightMax / 0.75).toInt()
			}
		}
	}

	/**
	 * Uses captureFragmentHolder, so it can only run after onViewCreated has assigned it.
	 */
	private fun updateSize() {
		val layoutParams = captureFragmentHolder.getLayoutParams()
		layoutParams.width = scanWidth
		layoutParams.height = scanHeight
		captureFragmentHolder.setLayoutParams(layoutParams)
	}

	fun didScanBarcode(barcodeValue: String) {
		if (prefs.scanVibrateEnabled) {
			vibrator.vibrate(500)
		}

		if (prefs.scanSoundEnabled) {
			soundPool.play(beepSoundId, 1.0f, 1.0f, 1, 0, 1.0f)
		}

		// Vibration and beep still happen when no listener is set.
		if (listener != null) {
			listener!!.didScanBarcode(this, barcodeValue)
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)

		// Sizes are computed on attach so they exist before onViewCreated calls updateSize.
		computeSize()
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)

		// The resize runs 50 ms later instead of at once, so computeSize reads the decor size at
		// that later moment; deactivating then reactivating the scanner restarts it with the new
		// size.
		val handler: Handler = Handler()
		val runnable = Runnable {
			computeSize()
			updateSize()

			captureFragment?.willBecomeInactive()
			captureFragment?.willBecomeActive()
		}
		handler.postDelayed(runnable, 50)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		prefs = CLZApplication.instance.prefs
		// Runs after onAttach, so a context is available for the system service lookup.
		vibrator = getContext()?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setDimAmount(0.4f)
		return inflater.inflate(R.layout.fragment_barcode_scan_popup, container, false)
	}

	override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
		soundPool.release()
	}

	override fun onPause() {
        super.onPause()
		captureFragment?.willBecomeInactive()
	}

	override fun onResume() {
        super.onResume()
		captureFragment?.willBecomeActive()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		rootFrameLayout = view.findViewById(R.id.rootFrameLayout)!!
		captureFragmentHolder = view.findViewById(R.id.captureFragmentHolder)!!

		// After re-creation the child fragment manager may already hold the scanner under this
		// tag; reusing it keeps a second scanner from being added.
		val fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_CAPTURE_FRAGMENT)

		captureFragment = if (fragment is BarcodeScanFragment) {
			fragment
		} else {
			null
		}

		if (captureFragment == null) {
			captureFragment = getNewBarcodeScanFragment()
			getChildFragmentManager().beginTransaction().add(R.id.captureFragmentHolder, captureFragment!!, FRAGMENT_TAG_CAPTURE_FRAGMENT).commit()
		}

		captureFragment?.setBarcodeCaptureListener(barcodeCaptureListener)
		captureFragment?.extensionSupport = extensionSupport

		updateSize()

		captureFragmentHolder.invalidate()

		// load returns an id at once while loading continues, so a scan arriving before it
		// finishes may play no beep.
		beepSoundId = soundPool.load(getActivity(), R.raw.beep, 1)
	}

	interface Listener {
		fun didScanBarcode(barcodeScanPopUpFragment: BarcodeScanPopUpFragment, barcodeValue: String)
	}

	companion object {
		const val FRAGMENT_TAG_CAPTURE_FRAGMENT = "FRAGMENT_TAG_CAPTURE_FRAGMENT"
		const val MAX_WIDTH_DP = 600
	}
}
