/*
 * Gives typed access to a small cell layout made of a ConstraintLayout root holding a text view
 * and an icon image. inflate builds missing_barcode_pickcover_cantfind_cell and passes the root to
 * bind. bind finds the two children by ID and exposes the root a second time as the
 * constraintLayout field. A missing child ends in a NullPointerException naming its ID.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class MissingBarcodePickcoverCantfindCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cantFindTextView;

  /**
   * This refers to the same object as rootView: bind fills it by casting the root rather than by
   * an ID lookup.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView iconImageView;

  private MissingBarcodePickcoverCantfindCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cantFindTextView, @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageView iconImageView) {
    this.rootView = rootView;
    this.cantFindTextView = cantFindTextView;
    this.constraintLayout = constraintLayout;
    this.iconImageView = iconImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MissingBarcodePickcoverCantfindCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MissingBarcodePickcoverCantfindCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the cell's own root; it is added by
    // hand below only when requested.
    View root = inflater.inflate(R.layout.missing_barcode_pickcover_cantfind_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissingBarcodePickcoverCantfindCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cantFindTextView;
      TextView cantFindTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cantFindTextView == null) {
        break missingId;
      }

      // No lookup and no null check happen here, and the cast runs before iconImageView is
      // searched for. A root that is not a ConstraintLayout therefore throws ClassCastException
      // even when iconImageView is missing.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.iconImageView;
      ImageView iconImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      // rootView and constraintLayout receive the same object, so both fields and getRoot refer to
      // one view.
      return new MissingBarcodePickcoverCantfindCellBinding((ConstraintLayout) rootView,
          cantFindTextView, constraintLayout, iconImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
