/*
 * Runs the back camera, or else the first listed one, while scanning is wanted and the fragment is
 * resumed. Frames go to both the TextureView and an ImageReader that feeds the decoders. onResume,
 * surface availability and startScanning all try openCamera, which returns early unless every
 * precondition holds. Pause, view destruction, surface loss and camera errors all go through
 * closeCamera. Each open gets its own HandlerThread, and callbacks compare their thread with the
 * current one to discard a stale camera. When ImageFileCamera.openIfSet returns a source, it feeds
 * onFrame and no Camera2 setup happens.
 */
package com.renvinia.android.camera2

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.standin.camera.ImageFileCamera
import com.renvinia.javamobile.android.books.databinding.FragmentCameraBinding

/**
 * Camera2 preview into a TextureView, with every frame (YUV) offered to the decoders in order:
 * the first decoder that takes a frame owns and closes it; a frame nobody takes is closed here.
 * A subclass may supply its own layout; the camera views are then put beneath it.
 */
abstract class CameraFragment : RoboORMSherlockFragment() {

    /**
     * Receives camera frames. Returning true takes the image (the decoder must close it); false
     * leaves it to the next decoder.
     */
    interface Decoder {
        fun onImageAvailable(image: Image, rotationCompensation: Int): Boolean
    }

    /**
     * Read on every frame from the camera handler thread.
     */
    open val decoders: List<Decoder> = emptyList()

    /**
     * Preferred output sizes, best first; the first one the camera supports is used.
     */
    var targetSizes: List<Size> = listOf(Size(1280, 720))

    lateinit var rootFrameLayout: FrameLayout
    private var cameraBinding: FragmentCameraBinding? = null
    private lateinit var textureView: TextureView

    private var manualFocusEnabled = false
    private var wantsScanning = false
    /**
     * These three are read by onFrame on the camera handler thread while being set from the main
     * thread, hence volatile.
     */
    @Volatile private var decodingPaused = false
    @Volatile private var decodersAttached = true
    /**
     * Degrees passed to decoders. It starts at SENSOR_ORIENTATION when a camera opens and then
     * follows OrientationLiveData.
     */
    @Volatile private var rotationCompensation = 0

    private var cameraThread: HandlerThread? = null
    private var cameraHandler: Handler? = null
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    private var characteristics: CameraCharacteristics? = null
    private var outputSize: Size? = null
    private var orientationLiveData: OrientationLiveData? = null
    /**
     * True from the openCamera call until a state callback runs or closeCamera clears it, and it
     * blocks a second open in between.
     */
    private var isOpening = false
    private var imageFileCamera: ImageFileCamera? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentCameraBinding.inflate(inflater, container, false)
        cameraBinding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A subclass layout gets the camera views as its bottom-most child.
        val binding = cameraBinding ?: FragmentCameraBinding.inflate(layoutInflater, view as ViewGroup, false).also {
            view.addView(it.root, 0)
            cameraBinding = it
        }
        rootFrameLayout = binding.rootFrameLayout
        textureView = binding.viewFinder
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // The surface can become available before or after resume. Whichever comes second
                // actually opens the camera, because openCamera needs both.
                if (wantsScanning) {
                    openCamera()
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                configureTransform(width, height)
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                closeCamera()
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    override fun onDestroyView() {
        closeCamera()
        cameraBinding = null
        super.onDestroyView()
    }

    /**
     * Reopens after a pause only if scanning is still wanted, because stopScanning clears the
     * flag.
     */
    override fun onResume() {
        super.onResume()
        if (wantsScanning) {
            openCamera()
        }
    }

    override fun onPause() {
        closeCamera()
        super.onPause()
    }

    open fun startScanning() {
        wantsScanning = true
        openCamera()
    }

    fun stopScanning() {
        wantsScanning = false
        closeCamera()
    }

    /**
     * Pausing and detaching are two independent flags: a frame reaches the decoders only when
     * neither is set, and the preview keeps running either way.
     */
    fun pauseDecoding() {
        decodingPaused = true
    }

    fun resumeDecoding() {
        decodingPaused = false
    }

    fun attachDecoders() {
        decodersAttached = true
    }

    fun detachDecoders() {
        decodersAttached = false
    }

    fun setManualFocusEnabled(enabled: Boolean) {
        manualFocusEnabled = enabled
    }

    fun isManualFocusEnabled(): Boolean = manualFocusEnabled

    /**
     * Runs one auto-focus pass; focus then stays where it settled until the preview restarts.
     */
    fun requestFocus() {
        // Both are null until the session is configured, so a request made before then is ignored.
        val session = captureSession ?: return
        val builder = previewRequestBuilder ?: return
        try {
            // Switching from continuous to AUTO mode with a START trigger makes the lens search
            // once. The repeating request then carries the IDLE trigger, so START is not sent
            // again with every frame.
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
            session.capture(builder.build(), null, cameraHandler)
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
            session.setRepeatingRequest(builder.build(), null, cameraHandler)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Focus request failed", e)
        }
    }

    /**
     * Maps a rectangle in frame coordinates (as a decoder sees the rotated frame) to the preview
     * view, which shows the frame scaled to fill it and centred. Null while no camera runs.
     */
    fun convertOutputRectToViewRect(rect: RectF): RectF? {
        val size = outputSize ?: return null
        if (!this::textureView.isInitialized) return null
        val viewWidth = textureView.width.toFloat()
        val viewHeight = textureView.height.toFloat()
        if (viewWidth == 0f || viewHeight == 0f) return null
        // Example: a 1280 × 720 output at 90 degrees is treated as 720 wide by 1280 high. In a
        // 1080 × 1920 view the scale is max(1.5, 1.5) = 1.5 and dx = dy = 0, so frame point (100,
        // 200) maps to (150, 300).
        val rotated = rotationCompensation % 180 != 0
        val frameWidth = (if (rotated) size.height else size.width).toFloat()
        val frameHeight = (if (rotated) size.width else size.height).toFloat()
        // Taking the larger ratio matches the centre crop in configureTransform, and the then zero
        // or negative dx or dy accounts for the cropped edge.
        val scale = maxOf(viewWidth / frameWidth, viewHeight / frameHeight)
        val dx = (viewWidth - frameWidth * scale) / 2f
        val dy = (viewHeight - frameHeight * scale) / 2f
        return RectF(rect.left * scale + dx, rect.top * scale + dy, rect.right * scale + dx, rect.bottom * scale + dy)
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val context = context ?: return
        // Only one camera at a time: an open or opening camera, or an active file source, makes
        // this call do nothing.
        if (cameraDevice != null || isOpening || imageFileCamera != null) return
        if (!isResumed) return
        // Without the permission nothing opens, and nothing is requested here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        // Where no camera exists, the stand-in (stubs/) shows the camera a picture from a file.
        imageFileCamera = ImageFileCamera.openIfSet { onFrame(it) }
        if (imageFileCamera != null) return
        // This is checked after the file source because that source needs no surface.
        if (!this::textureView.isInitialized || !textureView.isAvailable) return

        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId = try {
            // An exception from the camera service is logged and ends the open attempt without a
            // camera.
            manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            } ?: manager.cameraIdList.firstOrNull()
        } catch (e: Exception) {
            Log.e(LOG_TAG, "No camera available", e)
            null
        } ?: return

        val cameraCharacteristics = manager.getCameraCharacteristics(cameraId)
        characteristics = cameraCharacteristics
        val supported = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(ImageFormat.YUV_420_888)?.toList() ?: emptyList()
        // The first target size the camera lists exactly wins. Otherwise the largest supported
        // size by area within 1920 × 1080 is used, and otherwise the first supported size. No YUV
        // sizes at all means no camera.
        val size = targetSizes.firstOrNull { it in supported }
            ?: supported.filter { it.width <= 1920 && it.height <= 1080 }.maxByOrNull { it.width * it.height }
            ?: supported.firstOrNull()
            ?: return
        outputSize = size

        rotationCompensation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        // The texture view is available by now, so the view exists and viewLifecycleOwner can be
        // read. The observer is removed in closeCamera.
        orientationLiveData = OrientationLiveData(context, cameraCharacteristics).also { liveData ->
            liveData.observe(viewLifecycleOwner) { rotationCompensation = it }
        }

        // Each open gets a new thread. Callbacks later compare this thread with cameraThread to
        // tell the current camera from a stale one.
        val thread = HandlerThread("CameraThread").also { it.start() }
        cameraThread = thread
        val handler = Handler(thread.looper)
        cameraHandler = handler

        // acquireLatestImage skips older frames, but it throws IllegalStateException when all
        // three buffers are held, for example by decoders that have not closed their frames. That
        // frame is then skipped.
        imageReader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, IMAGE_BUFFER_SIZE).also { reader ->
            reader.setOnImageAvailableListener({ r ->
                val image = try { r.acquireLatestImage() } catch (e: IllegalStateException) { null } ?: return@setOnImageAvailableListener
                onFrame(image)
            }, handler)
        }

        isOpening = true
        try {
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // A cameraThread other than this one means closeCamera ran while the camera
                    // was opening. closeCamera left this thread running for that case, so here the
                    // late camera is closed and the thread is ended.
                    if (cameraThread !== thread) { camera.close(); thread.quitSafely(); return }
                    isOpening = false
                    cameraDevice = camera
                    startPreview(camera)
                }

                override fun onDisconnected(camera: CameraDevice) {
                    if (cameraThread !== thread) { camera.close(); thread.quitSafely(); return }
                    isOpening = false
                    camera.close()
                    cameraDevice = null
                    // The close is posted to the main thread because closeCamera touches the view
                    // lifecycle. It runs only if no newer open has replaced this thread in the
                    // meantime.
                    Handler(Looper.getMainLooper()).post { if (cameraThread === thread) closeCamera() }
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    if (cameraThread !== thread) { camera.close(); thread.quitSafely(); return }
                    isOpening = false
                    Log.e(LOG_TAG, "Camera error $error")
                    camera.close()
                    cameraDevice = null
                    Handler(Looper.getMainLooper()).post { if (cameraThread === thread) closeCamera() }
                }
            }, handler)
        } catch (e: Exception) {
            isOpening = false
            Log.e(LOG_TAG, "Could not open camera", e)
        }
    }

    private fun onFrame(image: Image) {
        // Dropped frames are closed at once so the reader's buffers stay free.
        if (decodingPaused || !decodersAttached) {
            image.close()
            return
        }
        // any stops at the first decoder that returns true, so later decoders never see a taken
        // frame, and its ownership passes with it.
        val taken = decoders.any { it.onImageAvailable(image, rotationCompensation) }
        if (!taken) {
            image.close()
        }
    }

    private fun startPreview(camera: CameraDevice) {
        val size = outputSize ?: return
        val reader = imageReader ?: return
        // A missing surface texture means the view has no surface yet. The freshly opened camera
        // is closed again, and onSurfaceTextureAvailable reopens it if scanning is still wanted.
        val texture = if (this::textureView.isInitialized) textureView.surfaceTexture else null
        if (texture == null) {
            closeCamera()
            return
        }
        // The preview buffer gets the reader's size, so it matches the frames the decoders
        // receive, which convertOutputRectToViewRect relies on.
        texture.setDefaultBufferSize(size.width, size.height)
        val previewSurface = Surface(texture)
        // Posted so it runs on the main thread with the view's laid-out size.
        textureView.post { configureTransform(textureView.width, textureView.height) }

        try {
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(previewSurface)
                addTarget(reader.surface)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            }
            previewRequestBuilder = builder
            @Suppress("DEPRECATION")
            camera.createCaptureSession(listOf(previewSurface, reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // A session configured after closeCamera cleared cameraDevice is neither
                    // stored nor started.
                    if (cameraDevice == null) return
                    captureSession = session
                    try {
                        session.setRepeatingRequest(builder.build(), null, cameraHandler)
                    } catch (e: Exception) {
                        Log.e(LOG_TAG, "Could not start preview", e)
                    }
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    Log.e(LOG_TAG, "Capture session configuration failed")
                }
            }, cameraHandler)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Could not create capture session", e)
        }
    }

    /**
     * Scales the preview to fill the view without distortion (centre crop), and turns it for a
     * landscape display.
     */
    private fun configureTransform(viewWidth: Int, viewHeight: Int) {
        val size = outputSize ?: return
        if (!this::textureView.isInitialized || viewWidth == 0 || viewHeight == 0) return
        val displayRotation = textureView.display?.rotation ?: Surface.ROTATION_0
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        // In landscape the view is mapped onto the buffer rectangle and scaled up to fill it, then
        // rotated by 90 × (rotation − 2): −90 degrees for ROTATION_90 and +90 for ROTATION_270.
        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
            val bufferRect = RectF(0f, 0f, size.height.toFloat(), size.width.toFloat())
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            val scale = maxOf(viewHeight.toFloat() / size.height, viewWidth.toFloat() / size.width)
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate(90f * (displayRotation - 2), centerX, centerY)
        } else {
            // In portrait the frame arrives turned upright, so its width and height swap.
            val frameWidth = size.height.toFloat()
            val frameHeight = size.width.toFloat()
            // Example: a 1280 × 720 output in a 1080 × 2160 view gives a 720 × 1280 frame and
            // scale max(1.5, 1.6875) = 1.6875. So x stretches by 720 × 1.6875 / 1080 = 1.125 and y
            // by 1.0, and the overflowing width is cropped evenly on both sides.
            val scale = maxOf(viewWidth / frameWidth, viewHeight / frameHeight)
            matrix.setScale(frameWidth * scale / viewWidth, frameHeight * scale / viewHeight, centerX, centerY)
            if (displayRotation == Surface.ROTATION_180) {
                matrix.postRotate(180f, centerX, centerY)
            }
        }
        textureView.setTransform(matrix)
    }

    private fun closeCamera() {
        // Every field is null-checked, so calling this again after an earlier close does nothing
        // further.
        imageFileCamera?.close()
        imageFileCamera = null
        // Skipped when there is no view, because reading viewLifecycleOwner would throw then.
        orientationLiveData?.let { it.removeObservers(viewLifecycleOwnerOrNull() ?: return@let) }
        orientationLiveData = null
        try {
            captureSession?.close()
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Closing session failed", e)
        }
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
        previewRequestBuilder = null
        // While a camera is still opening, its thread stays up so the open callback can close it.
        if (isOpening) isOpening = false else cameraThread?.quitSafely()
        // Clearing cameraThread is what marks any pending open callback as stale.
        cameraThread = null
        cameraHandler = null
    }

    /**
     * Fragment.view is null outside the span from onCreateView to onDestroyView, which is when
     * reading viewLifecycleOwner throws.
     */
    private fun viewLifecycleOwnerOrNull() = if ((this as Fragment).view != null) viewLifecycleOwner else null

    companion object {
        private const val LOG_TAG = "CameraFragment"
        /**
         * Passed as maxImages to the ImageReader, so at most three frames can be acquired at once,
         * counting those still held by decoders.
         */
        private const val IMAGE_BUFFER_SIZE = 3
    }
}
