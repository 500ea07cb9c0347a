/*
 * Holds typed references to the views of the cell_value_update_result layout, whose root is a
 * ConstraintLayout, so callers can reach the cover, title, author, value and value-difference
 * views without their own lookups. Both inflate overloads end in bind. bind looks up each of the
 * fifteen child views by id in a fixed order and passes them all to the private constructor. If
 * any lookup returns null, bind stops at that view and throws NullPointerException naming its
 * resource, so a returned binding has every field set. The fields are final and assigned once, so
 * a binding stays tied to the one view tree it was built from.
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

import com.renvinia.android.view.TopCropImageView;
import com.renvinia.javamobile.android.books.R;

public final class CellValueUpdateResultBinding implements ViewBinding {
  /**
   * The ConstraintLayout at the top of the inflated tree; it is private and reachable only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView authorTextView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final View collectionStatusView;

  /**
   * The view found under this id must be a TopCropImageView or a subclass of it, or the assignment
   * in bind fails with ClassCastException.
   */
  @NonNull
  public final TopCropImageView coverImageView;

  @NonNull
  public final TextView isbnFormatTextView;

  @NonNull
  public final ImageView newValueImageView;

  @NonNull
  public final TextView newValueTextView;

  @NonNull
  public final ImageView oldValueImageView;

  @NonNull
  public final TextView oldValueTextView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final LinearLayout valueBlock;

  @NonNull
  public final LinearLayout valueDifferenceContainer;

  @NonNull
  public final ImageView valueDifferenceImageView;

  @NonNull
  public final TextView valueDifferenceTextView;

  @NonNull
  public final TextView valueTypeTextView;

  /**
   * Private, so instances come only from bind after every view has been found non-null.
   */
  private CellValueUpdateResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView authorTextView, @NonNull LinearLayout bottomLayout,
      @NonNull View collectionStatusView, @NonNull TopCropImageView coverImageView,
      @NonNull TextView isbnFormatTextView, @NonNull ImageView newValueImageView,
      @NonNull TextView newValueTextView, @NonNull ImageView oldValueImageView,
      @NonNull TextView oldValueTextView, @NonNull TextView titleTextView,
      @NonNull LinearLayout valueBlock, @NonNull LinearLayout valueDifferenceContainer,
      @NonNull ImageView valueDifferenceImageView, @NonNull TextView valueDifferenceTextView,
      @NonNull TextView valueTypeTextView) {
    this.rootView = rootView;
    this.authorTextView = authorTextView;
    this.bottomLayout = bottomLayout;
    this.collectionStatusView = collectionStatusView;
    this.coverImageView = coverImageView;
    this.isbnFormatTextView = isbnFormatTextView;
    this.newValueImageView = newValueImageView;
    this.newValueTextView = newValueTextView;
    this.oldValueImageView = oldValueImageView;
    this.oldValueTextView = oldValueTextView;
    this.titleTextView = titleTextView;
    this.valueBlock = valueBlock;
    this.valueDifferenceContainer = valueDifferenceContainer;
    this.valueDifferenceImageView = valueDifferenceImageView;
    this.valueDifferenceTextView = valueDifferenceTextView;
    this.valueTypeTextView = valueTypeTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellValueUpdateResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is left
    // unattached; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellValueUpdateResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, so parent only supplies layout params and inflate returns the new
    // root rather than parent; attaching is a separate step below.
    View root = inflater.inflate(R.layout.cell_value_update_result, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellValueUpdateResultBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // Labeled block: a failed lookup breaks out to the throw below, and reaching the return inside
    // means all fifteen views were found.
    missingId: {
      id = R.id.authorTextView;
      // findChildViewById searches below rootView for the id; a null result ends binding at this
      // view.
      TextView authorTextView = ViewBindings.findChildViewById(rootView, id);
      if (authorTextView == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.collectionStatusView;
      View collectionStatusView = ViewBindings.findChildViewById(rootView, id);
      if (collectionStatusView == null) {
        break missingId;
      }

      id = R.id.coverImageView;
      TopCropImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
      if (coverImageView == null) {
        break missingId;
      }

      id = R.id.isbnFormatTextView;
      TextView isbnFormatTextView = ViewBindings.findChildViewById(rootView, id);
      if (isbnFormatTextView == null) {
        break missingId;
      }

      id = R.id.newValueImageView;
      ImageView newValueImageView = ViewBindings.findChildViewById(rootView, id);
      if (newValueImageView == null) {
        break missingId;
      }

      id = R.id.newValueTextView;
      TextView newValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (newValueTextView == null) {
        break missingId;
      }

      id = R.id.oldValueImageView;
      ImageView oldValueImageView = ViewBindings.findChildViewById(rootView, id);
      if (oldValueImageView == null) {
        break missingId;
      }

      id = R.id.oldValueTextView;
      TextView oldValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (oldValueTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.valueBlock;
      LinearLayout valueBlock = ViewBindings.findChildViewById(rootView, id);
      if (valueBlock == null) {
        break missingId;
      }

      id = R.id.valueDifferenceContainer;
      LinearLayout valueDifferenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (valueDifferenceContainer == null) {
        break missingId;
      }

      id = R.id.valueDifferenceImageView;
      ImageView valueDifferenceImageView = ViewBindings.findChildViewById(rootView, id);
      if (valueDifferenceImageView == null) {
        break missingId;
      }

      id = R.id.valueDifferenceTextView;
      TextView valueDifferenceTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueDifferenceTextView == null) {
        break missingId;
      }

      id = R.id.valueTypeTextView;
      TextView valueTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTypeTextView == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout, so a tree whose root is another type throws
      // ClassCastException here even after every child was found.
      return new CellValueUpdateResultBinding((ConstraintLayout) rootView, authorTextView,
          bottomLayout, collectionStatusView, coverImageView, isbnFormatTextView, newValueImageView,
          newValueTextView, oldValueImageView, oldValueTextView, titleTextView, valueBlock,
          valueDifferenceContainer, valueDifferenceImageView, valueDifferenceTextView,
          valueTypeTextView);
    }
    // Reached only through a break, with id still set to the view that was absent; for example, if
    // titleTextView is missing, getResourceName turns R.id.titleTextView into its full
    // package:type/name text for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
