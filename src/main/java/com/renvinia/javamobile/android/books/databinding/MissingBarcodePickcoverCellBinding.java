/*
 * Gives typed access to a cell layout made of a ConstraintLayout root with a BottomAlignImageView
 * cover and a dimensions text view. inflate builds missing_barcode_pickcover_cell and passes the
 * root to bind. bind casts the root first, then looks up the two children by ID. The first missing
 * child stops the lookups and raises a NullPointerException naming its ID.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.android.view.BottomAlignImageView;
import com.renvinia.javamobile.android.books.R;

public final class MissingBarcodePickcoverCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, filled by a cast in bind rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final BottomAlignImageView coverImageView;

  @NonNull
  public final TextView dimensionsTextView;

  private MissingBarcodePickcoverCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull BottomAlignImageView coverImageView,
      @NonNull TextView dimensionsTextView) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.coverImageView = coverImageView;
    this.dimensionsTextView = dimensionsTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MissingBarcodePickcoverCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MissingBarcodePickcoverCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so bind receives the cell root rather than the parent; the
    // manual addView below handles the attach case.
    View root = inflater.inflate(R.layout.missing_barcode_pickcover_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissingBarcodePickcoverCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast is the first step, before id is given any value. A root that is not a
      // ConstraintLayout throws ClassCastException before any child lookup, and that path never
      // reaches the message code below.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.coverImageView;
      // The view under this ID must be a BottomAlignImageView or a subclass, otherwise the cast
      // throws ClassCastException instead of the missing-ID exception.
      BottomAlignImageView coverImageView = (BottomAlignImageView) ViewBindings.findChildViewById(rootView, id);
      if (coverImageView == null) {
        break missingId;
      }

      id = R.id.dimensionsTextView;
      TextView dimensionsTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dimensionsTextView == null) {
        break missingId;
      }

      return new MissingBarcodePickcoverCellBinding((ConstraintLayout) rootView, constraintLayout,
          coverImageView, dimensionsTextView);
    }
    // Only a failed child lookup gets here, so id is always one of the two child IDs at this
    // point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
