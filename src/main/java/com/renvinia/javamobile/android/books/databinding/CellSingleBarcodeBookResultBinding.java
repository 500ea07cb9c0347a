/*
 * Binds the cell_single_barcode_book_result layout, a ConstraintLayout-rooted cell. inflate builds
 * the tree and bind finds eight descendants by ID in field-name order, using the root itself for
 * constraintLayout. It creates the binding only when every lookup succeeded and otherwise throws
 * with the first missing ID. leftSelectionView, rightSelectionView and topSelectionView are plain
 * View fields, so any view class under those IDs is accepted.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class CellSingleBarcodeBookResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBlock;

  /**
   * Not looked up by ID: bind stores the root here, so this field and getRoot return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView issueInfoTextView;

  /**
   * Plain View type, as are the other two selection views; the lookup imposes no class on them.
   */
  @NonNull
  public final View leftSelectionView;

  @NonNull
  public final View rightSelectionView;

  @NonNull
  public final View topSelectionView;

  @NonNull
  public final TextView topTextView;

  /**
   * Private, so instances come only from bind, after every argument has been found.
   */
  private CellSingleBarcodeBookResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBlock, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextView dateTextView, @NonNull ImageView imageView,
      @NonNull TextView issueInfoTextView, @NonNull View leftSelectionView,
      @NonNull View rightSelectionView, @NonNull View topSelectionView,
      @NonNull TextView topTextView) {
    this.rootView = rootView;
    this.bottomBlock = bottomBlock;
    this.constraintLayout = constraintLayout;
    this.dateTextView = dateTextView;
    this.imageView = imageView;
    this.issueInfoTextView = issueInfoTextView;
    this.leftSelectionView = leftSelectionView;
    this.rightSelectionView = rightSelectionView;
    this.topSelectionView = topSelectionView;
    this.topTextView = topTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSingleBarcodeBookResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: attachToParent true requires a non-null parent, since addView is called on it.
   */
  @NonNull
  public static CellSingleBarcodeBookResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false; the parent, if given, only supplies layout params, and attaching
    // happens below.
    View root = inflater.inflate(R.layout.cell_single_barcode_book_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellSingleBarcodeBookResultBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing ends in an error naming its ID.
    int id;
    // Each lookup first stores its ID in id, so a break leaves the missing view's ID for the error
    // message.
    missingId: {
      id = R.id.bottomBlock;
      LinearLayout bottomBlock = ViewBindings.findChildViewById(rootView, id);
      if (bottomBlock == null) {
        break missingId;
      }

      // The cast runs right after the first lookup, so a missing bottomBlock is reported before a
      // non-ConstraintLayout root would fail here with ClassCastException.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.issueInfoTextView;
      TextView issueInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (issueInfoTextView == null) {
        break missingId;
      }

      id = R.id.leftSelectionView;
      View leftSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (leftSelectionView == null) {
        break missingId;
      }

      id = R.id.rightSelectionView;
      View rightSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (rightSelectionView == null) {
        break missingId;
      }

      id = R.id.topSelectionView;
      View topSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (topSelectionView == null) {
        break missingId;
      }

      id = R.id.topTextView;
      TextView topTextView = ViewBindings.findChildViewById(rootView, id);
      if (topTextView == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded; rootView is cast again for the private
      // field.
      return new CellSingleBarcodeBookResultBinding((ConstraintLayout) rootView, bottomBlock,
          constraintLayout, dateTextView, imageView, issueInfoTextView, leftSelectionView,
          rightSelectionView, topSelectionView, topTextView);
    }
    // Example: if topSelectionView is missing, id stays at R.id.topSelectionView and the message
    // ends in "id/topSelectionView"; topTextView is then never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
