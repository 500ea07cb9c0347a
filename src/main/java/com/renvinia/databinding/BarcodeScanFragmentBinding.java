/*
 * Holds typed references to the barcode scanner overlay's views. inflate builds the layout and
 * hands its root to bind. bind looks up eight required views by id, in the order the fields are
 * declared, and returns a binding only when all of them are found; otherwise it throws naming the
 * first missing one. Implementing ViewBinding lets callers use it through getRoot alone.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.renvinia.android.add.ViewFinderFrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

/**
 * Binding for barcode_scan_fragment, the scanner overlay laid over the camera preview.
 */
public final class BarcodeScanFragmentBinding implements ViewBinding {
  /**
   * This is the layout's root; bind casts the view it is given to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView alreadyScannedTextView;

  @NonNull
  public final LinearLayout bottomBlock;

  /**
   * Typed as a plain View, so only View methods are available on it.
   */
  @NonNull
  public final View bottomBlockLeftSpacer;

  @NonNull
  public final TextView lowQualityCameraTextView;

  @NonNull
  public final ImageButton manualInputImageButton;

  @NonNull
  public final TextView searchExtensionTextView;

  @NonNull
  public final ImageButton toggleQueueButton;

  @NonNull
  public final ViewFinderFrameLayout viewFinderFrameLayout;

  /**
   * Private, so instances come only from bind and every field is non-null.
   */
  private BarcodeScanFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView alreadyScannedTextView, @NonNull LinearLayout bottomBlock, @NonNull View bottomBlockLeftSpacer, @NonNull TextView lowQualityCameraTextView, @NonNull ImageButton manualInputImageButton, @NonNull TextView searchExtensionTextView, @NonNull ImageButton toggleQueueButton, @NonNull ViewFinderFrameLayout viewFinderFrameLayout) {
    this.rootView = rootView;
    this.alreadyScannedTextView = alreadyScannedTextView;
    this.bottomBlock = bottomBlock;
    this.bottomBlockLeftSpacer = bottomBlockLeftSpacer;
    this.lowQualityCameraTextView = lowQualityCameraTextView;
    this.manualInputImageButton = manualInputImageButton;
    this.searchExtensionTextView = searchExtensionTextView;
    this.toggleQueueButton = toggleQueueButton;
    this.viewFinderFrameLayout = viewFinderFrameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeScanFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes that need one are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeScanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent but not attached, so the root still gets the parent's layout
    // params while bind runs on the root alone. Attaching follows only when asked.
    View root = inflater.inflate(R.layout.barcode_scan_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeScanFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // findChildViewById is generic, so each result takes the variable's type without a cast. A
    // view of the wrong class throws ClassCastException; only null counts as missing.
    missingId: {
      id = R.id.alreadyScannedTextView;
      TextView alreadyScannedTextView = ViewBindings.findChildViewById(rootView, id);
      if (alreadyScannedTextView == null) {
        break missingId;
      }

      id = R.id.bottomBlock;
      LinearLayout bottomBlock = ViewBindings.findChildViewById(rootView, id);
      if (bottomBlock == null) {
        break missingId;
      }

      id = R.id.bottomBlockLeftSpacer;
      View bottomBlockLeftSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBlockLeftSpacer == null) {
        break missingId;
      }

      id = R.id.lowQualityCameraTextView;
      TextView lowQualityCameraTextView = ViewBindings.findChildViewById(rootView, id);
      if (lowQualityCameraTextView == null) {
        break missingId;
      }

      id = R.id.manualInputImageButton;
      ImageButton manualInputImageButton = ViewBindings.findChildViewById(rootView, id);
      if (manualInputImageButton == null) {
        break missingId;
      }

      id = R.id.searchExtensionTextView;
      TextView searchExtensionTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchExtensionTextView == null) {
        break missingId;
      }

      id = R.id.toggleQueueButton;
      ImageButton toggleQueueButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleQueueButton == null) {
        break missingId;
      }

      id = R.id.viewFinderFrameLayout;
      ViewFinderFrameLayout viewFinderFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewFinderFrameLayout == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views. The cast fails if the layout root is
      // not a FrameLayout.
      return new BarcodeScanFragmentBinding((FrameLayout) rootView, alreadyScannedTextView, bottomBlock, bottomBlockLeftSpacer, lowQualityCameraTextView, manualInputImageButton, searchExtensionTextView, toggleQueueButton, viewFinderFrameLayout);
    }
    // getResourceName turns the id that broke out of the block into package:type/name text for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
