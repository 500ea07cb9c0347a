/*
 * Binds the cardview_card layout, whose root is a ConstraintLayout. inflate produces the view
 * tree, and bind looks up seven descendants by ID and takes the root itself as constraintLayout.
 * It builds the binding only when all seven are present. collectionStatusView and selectionView
 * are typed as plain View, so any view class under those IDs is accepted. imageView, by contrast,
 * must be the custom BottomAlignImageView.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.android.view.BottomAlignImageView;
import com.renvinia.javamobile.android.books.R;

public final class CardviewCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView authorTextView;

  @NonNull
  public final LinearLayout bottomBlock;

  /**
   * Typed as plain View, so any view class under this ID binds without a cast error.
   */
  @NonNull
  public final View collectionStatusView;

  /**
   * Same object as rootView, because bind assigns the cast root here.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * Custom type; the view under R.id.imageView must be a BottomAlignImageView, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final BottomAlignImageView imageView;

  @NonNull
  public final View selectionView;

  @NonNull
  public final TextView topTextView;

  @NonNull
  public final TextView yearTextView;

  private CardviewCardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView authorTextView,
      @NonNull LinearLayout bottomBlock, @NonNull View collectionStatusView,
      @NonNull ConstraintLayout constraintLayout, @NonNull BottomAlignImageView imageView,
      @NonNull View selectionView, @NonNull TextView topTextView, @NonNull TextView yearTextView) {
    this.rootView = rootView;
    this.authorTextView = authorTextView;
    this.bottomBlock = bottomBlock;
    this.collectionStatusView = collectionStatusView;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
    this.selectionView = selectionView;
    this.topTextView = topTextView;
    this.yearTextView = yearTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: attachToParent true needs a non-null parent for addView.
   */
  @NonNull
  public static CardviewCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false; the parent, if any, only provides layout params for the root.
    View root = inflater.inflate(R.layout.cardview_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewCardBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing ends in an error naming its ID.
    int id;
    // id is updated before each lookup, so breaking out leaves it naming the missing view for the
    // message below.
    missingId: {
      id = R.id.authorTextView;
      TextView authorTextView = ViewBindings.findChildViewById(rootView, id);
      if (authorTextView == null) {
        break missingId;
      }

      id = R.id.bottomBlock;
      LinearLayout bottomBlock = ViewBindings.findChildViewById(rootView, id);
      if (bottomBlock == null) {
        break missingId;
      }

      id = R.id.collectionStatusView;
      View collectionStatusView = ViewBindings.findChildViewById(rootView, id);
      if (collectionStatusView == null) {
        break missingId;
      }

      // The root cast comes after three lookups, so a missing authorTextView, bottomBlock or
      // collectionStatusView is reported before a wrong root type would surface as
      // ClassCastException.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.imageView;
      BottomAlignImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.selectionView;
      View selectionView = ViewBindings.findChildViewById(rootView, id);
      if (selectionView == null) {
        break missingId;
      }

      id = R.id.topTextView;
      TextView topTextView = ViewBindings.findChildViewById(rootView, id);
      if (topTextView == null) {
        break missingId;
      }

      id = R.id.yearTextView;
      TextView yearTextView = ViewBindings.findChildViewById(rootView, id);
      if (yearTextView == null) {
        break missingId;
      }

      // The root is cast a second time for the private field; this field and constraintLayout
      // refer to the same view.
      return new CardviewCardBinding((ConstraintLayout) rootView, authorTextView, bottomBlock,
          collectionStatusView, constraintLayout, imageView, selectionView, topTextView, yearTextView);
    }
    // Example: a layout lacking yearTextView passes six lookups, then breaks with id equal to
    // R.id.yearTextView, so the message ends in "id/yearTextView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
