/*
 * Hosts a camera preview on a TextureView with a ViewfinderView overlay and hands decoded barcode
 * results to a subclass through didDecodeImage. startScanning lazily builds the CameraManager,
 * opens it on the texture's surface once that surface exists, and creates the
 * CaptureActivityHandler, which calls back into handleDecode and drawViewfinder. The camera
 * manager and handler are shared state that stopScanning tears down and sets to null, so each
 * later startScanning rebuilds them from the current settings. Layout and surface callbacks keep
 * the preview scaled to the camera's aspect ratio.
 */
package com.renvinia.CLZXingAndroid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvinia.CLZXingAndroid.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class CaptureFragment extends Fragment implements CaptureActivityHandler.CaptureActivityHandlerCallback, TextureView.SurfaceTextureListener
{
  public static final String IN_MANUAL_FOCUS_ENABLED = "IN_MANUAL_FOCUS_ENABLED";
  public static final String IN_ROTATION_MODIFIER = "IN_ROTATION_MODIFIER";
  private static final String TAG = CaptureFragment.class.getSimpleName();

  private CameraManager              cameraManager;
  private CaptureActivityHandler     handler;
  /**
   * Formats handed to each handler that startScanning creates; empty by default.
   */
  private Collection<BarcodeFormat>  decodeFormats = new ArrayList<>();
  /**
   * Hint map handed to the handler when it is created; setExtensionHintsEnabled toggles its keys,
   * and because of the wildcard value type the only value that can be put is null.
   */
  private Map<DecodeHintType, ?>     decodeHints = new HashMap<>();
  private boolean                    mManualFocusEnabled = false;
  private int                        mRotationModifier = 0;

  private FrameLayout mRootFrameLayout;
  private PowerManager.WakeLock wakeLock;

  private TextureView mTextureView;
  private ViewfinderView mViewfinderView;

  private boolean mOptimizeForOneDimensionalScanning;

  // --------------------------------------------------------------------------

  public void setOptimizeForOneDimensionalScanning(boolean inOptimize)
  {
    // Like the manual-focus flag, this is read only when startScanning builds a new CameraManager
    // and handler, so a change takes effect after stopScanning and the next startScanning.
    mOptimizeForOneDimensionalScanning = inOptimize;
  }

  // --------------------------------------------------------------------------

  public void setManualFocusEnabled(boolean inEnabled)
  {
    // Read only when a new CameraManager is constructed in startScanning.
    mManualFocusEnabled = inEnabled;
  }

  // --------------------------------------------------------------------------

  public TextureView getTextureView()
  {
    return mTextureView;
  }

  // --------------------------------------------------------------------------

  @Override
  public Handler getHandler()
  {
    return handler;
  }

  // --------------------------------------------------------------------------

  @Override
  public CameraManager getCameraManager()
  {
    return cameraManager;
  }

  // --------------------------------------------------------------------------

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inInflater, @Nullable ViewGroup inContainer, @Nullable Bundle inSavedInstanceState)
  {
    return inInflater.inflate(R.layout.fragment_capture, inContainer, false);
  }

  // --------------------------------------------------------------------------

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  // --------------------------------------------------------------------------

  @Override
  public void onViewCreated(View inView, Bundle inSavedInstanceState)
  {
    super.onViewCreated(inView, inSavedInstanceState);

    mRootFrameLayout = inView.findViewById(R.id.rootFrameLayout);

    mTextureView = inView.findViewById(R.id.capture_textureview);
    mViewfinderView = inView.findViewById(R.id.capture_viewfinderview);

    mRootFrameLayout.addOnLayoutChangeListener(mOnLayoutChangeListener);
    mTextureView.setSurfaceTextureListener(this);
  }

  // --------------------------------------------------------------------------

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();

    // Detaches the two listeners attached in onViewCreated.
    mRootFrameLayout.removeOnLayoutChangeListener(mOnLayoutChangeListener);
    mTextureView.setSurfaceTextureListener(null);
  }

  // --------------------------------------------------------------------------

  @Override
  public void onResume()
  {
    // signal that we want the device to stay turned on
    super.onResume();

    // The lock is created once and reused; each resume acquires it again with a 300000 ms timeout,
    // and onPause releases it if it is still held.
    if (wakeLock == null) {
      // lazy initialize
      PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
      wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
    }

    // 5 minutes
    wakeLock.acquire(5 * 60 * 1000L);
  }

  // --------------------------------------------------------------------------

  @Override
  public void onStop()
  {
    super.onStop();
    // Camera and handler are released every time the fragment stops, so startScanning must be
    // called again after the fragment comes back.
    stopScanning();
  }

  // --------------------------------------------------------------------------

  public boolean isManualFocusEnabled()
  {
    return mManualFocusEnabled;
  }

  // --------------------------------------------------------------------------

  public void startScanning()
  {
    // The manager is reused until stopScanning clears it, so the focus, rotation and 1D settings
    // are captured only here.
    if (cameraManager == null) {
      // initialize CameraManager
      cameraManager = new CameraManager(getActivity(), mManualFocusEnabled, mRotationModifier, mOptimizeForOneDimensionalScanning);
      mViewfinderView.setCameraManager(cameraManager);
    }

    // Without a surface only the manager is created; onSurfaceTextureAvailable later calls
    // startScanning again because the manager then exists but is not open.
    if (mTextureView != null && mTextureView.getSurfaceTexture() != null) {
      SurfaceTexture mSurface = mTextureView.getSurfaceTexture();

      try {
        if (!cameraManager.isOpen()) {
          cameraManager.openDriver(mSurface);
        }

        cameraManager.startPreview();

        // The handler is created once per scan session and sent restart_preview, the same message
        // handleDecode and resumeDecoding use to keep scanning.
        if (handler == null && cameraManager != null && cameraManager.isOpen()) {
          handler = new CaptureActivityHandler(getActivity(), this, decodeFormats, decodeHints, null, cameraManager, mViewfinderView, mOptimizeForOneDimensionalScanning);
          handler.sendEmptyMessage(R.id.restart_preview);
        }

        final View capturePreviewView = getView();
        if (capturePreviewView != null) {
          // Posting runs the resize on a later pass of the main loop, after the current layout
          // work.
          capturePreviewView.post(new Runnable() {
            @Override
            public void run() {
              updateSurfaceViewSize();
            }
          });
        }
      }
      catch (IOException ioe) {
        // Open failures are only logged; handler then stays null, so pauseDecoding, resumeDecoding
        // and restartPreviewAfterDelay do nothing.
        Log.w(TAG, ioe);
      }
      catch (RuntimeException e) {
        Log.w(TAG, "Unexpected error initializing camera", e);
      }
    }
  }

  // --------------------------------------------------------------------------

  public void pauseDecoding()
  {
    if (handler != null) {
      handler.setPauseDecoding(true);
    }
  }

  // --------------------------------------------------------------------------

  public void resumeDecoding()
  {
    // Clears the pause flag first, then sends restart_preview so the handler starts working again.
    if (handler != null) {
      handler.setPauseDecoding(false);
      handler.sendEmptyMessage(R.id.restart_preview);
    }
  }

  // --------------------------------------------------------------------------

  public void stopScanning()
  {
    // The handler is shut down before the camera is stopped and closed.
    if (handler != null) {
      handler.quitSynchronously();
      handler = null;
    }
    if (cameraManager != null) {
      cameraManager.stopPreview();
      cameraManager.closeDriver();
    }
    // Clearing both references makes the next startScanning build a fresh manager with the current
    // settings.
    mViewfinderView.setCameraManager(null);
    cameraManager = null;
  }

  // --------------------------------------------------------------------------

  @Override
  public void onPause()
  {
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }

    super.onPause();
  }

  // --------------------------------------------------------------------------

  @Override
  public void onDestroy()
  {
    // Closes a camera that is still held because stopScanning has not run since the last
    // startScanning.
    if (cameraManager != null) {
      cameraManager.stopPreview();
      cameraManager.closeDriver();
    }

    super.onDestroy();
  }

  // --------------------------------------------------------------------------

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  // --------------------------------------------------------------------------

  @Override
  public void handleDecode(List<Result> resultList, Bitmap barcode, float scaleFactor)
  {
    // The restart is queued with zero delay before the subclass callback runs, so scanning
    // continues unless the subclass calls pauseDecoding or stopScanning.
    restartPreviewAfterDelay(0);
    didDecodeImage(resultList);
  }

  protected abstract void didDecodeImage(List<Result> resultList);

  // --------------------------------------------------------------------------

  private void restartPreviewAfterDelay(long delayMS)
  {
    // Does nothing when no handler exists.
    if (handler != null) {
      handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
    }
  }

  // --------------------------------------------------------------------------

  @Override
  public void drawViewfinder()
  {
    mViewfinderView.drawViewfinder();
  }

  // --------------------------------------------------------------------------

  public void requestFocus()
  {
    if (cameraManager != null) {
      cameraManager.requestFocus();
    }
  }

  // --------------------------------------------------------------------------

  private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
    // Checks if the framelayout has changed in size
    @Override
    public void onLayoutChange(View view, int inLeft, int inTop, int inRight, int inBottom, int inOldLeft, int inOldTop, int inOldRight, int inOldBottom)
    {
      // Only a change in bounds invalidates the framing rectangle; the resize below runs on every
      // layout callback.
      if ((inLeft != inOldLeft) || (inTop != inOldTop) || (inRight != inOldRight) || (inBottom != inOldBottom)) {
        if (cameraManager != null) {
          // Layout changed, recompute the framing rectangle
          cameraManager.invalidateFramingRect();
        }
      }

      updateSurfaceViewSize();
    }
  };

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
  {
    // Scanning restarts here only when startScanning has already created a manager that could not
    // open for lack of a surface.
    if (cameraManager != null && !cameraManager.isOpen()) {
      startScanning();
    }

    updateSurfaceViewSize();
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
  {
    // Returning false tells the TextureView not to release the SurfaceTexture itself.
    return false;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
  {
    updateSurfaceViewSize();
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface)
  {
  }

  // --------------------------------------------------------------------------

  /** Scales the texture view to the camera's aspect ratio, centers it vertically and scales the viewfinder to match.
   */
  private void updateSurfaceViewSize()
  {
    Context context = getContext();
    // Skips scaling when there is no manager or context, or when the camera resolution width is 0,
    // which also avoids dividing by a videoWidth of 0.
    if ((cameraManager != null) && (cameraManager.getCameraResolution().x != 0) && (context != null)) {
      int orientation = context.getResources().getConfiguration().orientation;
      boolean vertical = (orientation == Configuration.ORIENTATION_PORTRAIT);

      Point cameraViewSize = cameraManager.getCameraResolution();
      // Swapped dimensions on vertical due to rotation
      float videoWidth = vertical ? cameraViewSize.y : cameraViewSize.x;
      float videoHeight = vertical ? cameraViewSize.x : cameraViewSize.y;

      float frameWidth = getTextureView().getWidth();
      float frameHeight = getTextureView().getHeight();

      float workingWidth;
      float workingHeight;
      workingWidth = frameWidth;
      // Width always fills the frame and height follows the camera aspect ratio: a 1920x1080
      // camera in portrait gives videoWidth 1080 and videoHeight 1920, so a 720-wide frame gets
      // workingHeight (int)(1920 / 1080 * 720) = 1280.
      workingHeight = (int)(videoHeight / videoWidth * frameWidth);

      // scaleX is always 1; with a 1400-high frame scaleY is 1280 / 1400, about 0.914, and the
      // translation below moves the texture down by (1400 - 1280) / 2 = 60.
      float scaleX = workingWidth / frameWidth;
      float scaleY = workingHeight / frameHeight;

      Matrix matrix = new Matrix();

      // setScale below replaces whatever transform is read here, so the result does not depend on
      // the previous transform.
      mTextureView.getTransform(matrix);

      // Scale texture
      matrix.setScale(scaleX, scaleY);

      // Center texture
      matrix.postTranslate((frameWidth - workingWidth) / 2, (frameHeight - workingHeight) / 2);

      // The viewfinder then gets camera-to-screen factors, 720 / 1080 and 1280 / 1920 in the
      // example, both about 0.667.
      mTextureView.setTransform(matrix);

      // Scale viewfinder frame
      mViewfinderView.setScale(frameWidth / videoWidth, workingHeight / videoHeight);
    }
  }

  // --------------------------------------------------------------------------

  public void setDecodeFormats(Collection<BarcodeFormat> inDecodeFormats)
  {
    // Stored for handlers built later and also pushed to a running handler.
    decodeFormats = inDecodeFormats;
    if (handler != null) {
      handler.setDecodeFormats(inDecodeFormats);
    }
  }

  // --------------------------------------------------------------------------

  public void setExtensionHintsEnabled(boolean inEnabled)
  {
    // The hint map reaches a handler only when startScanning creates one.
    if (inEnabled) {
      decodeHints.put(DecodeHintType.TRY_EXTENSION, null);
    }
    else {
      decodeHints.remove(DecodeHintType.TRY_EXTENSION);
    }
  }
}
