/*
 * Binds the fragment_search_result_cantfind layout, whose ConstraintLayout root contains a second
 * ConstraintLayout, two TextViews and a TopCropBottomAlignImageView. bind looks up those four
 * children by ID and either builds the binding or throws a NullPointerException naming the first
 * one it cannot find. Both inflate overloads route through bind.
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

import com.renvinia.android.view.TopCropBottomAlignImageView;
import com.renvinia.javamobile.android.books.R;

public final class FragmentSearchResultCantfindBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cantFindTextView;

  /**
   * A nested ConstraintLayout found by ID among the root's descendants. It is never the root
   * itself, even though both share a type, and getRoot returns the root, not this view.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * The view under the imageView ID must be a TopCropBottomAlignImageView or a subclass of it. Any
   * other class fails in bind with ClassCastException.
   */
  @NonNull
  public final TopCropBottomAlignImageView imageView;

  @NonNull
  public final TextView topTextView;

  private FragmentSearchResultCantfindBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cantFindTextView, @NonNull ConstraintLayout constraintLayout,
      @NonNull TopCropBottomAlignImageView imageView, @NonNull TextView topTextView) {
    this.rootView = rootView;
    this.cantFindTextView = cantFindTextView;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
    this.topTextView = topTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so no parent supplies layout parameters and nothing is
   * attached.
   */
  @NonNull
  public static FragmentSearchResultCantfindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchResultCantfindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_result_cantfind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchResultCantfindBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    // id is set before each lookup, so a break leaves it naming the absent child.
    missingId: {
      id = R.id.cantFindTextView;
      TextView cantFindTextView = ViewBindings.findChildViewById(rootView, id);
      if (cantFindTextView == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.imageView;
      TopCropBottomAlignImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.topTextView;
      TextView topTextView = ViewBindings.findChildViewById(rootView, id);
      if (topTextView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four lookups succeed.
      return new FragmentSearchResultCantfindBinding((ConstraintLayout) rootView, cantFindTextView,
          constraintLayout, imageView, topTextView);
    }
    // For example, if topTextView is absent, the message ends in :id/topTextView, and later
    // lookups are never reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
