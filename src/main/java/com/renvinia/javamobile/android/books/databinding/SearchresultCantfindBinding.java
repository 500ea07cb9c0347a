/*
 * Binds the searchresult_cantfind layout, a FrameLayout root with one thumbnail and one text view.
 * inflate creates the tree, and bind resolves both IDs and throws if either is missing.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class SearchresultCantfindBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView topTextView;

  /**
   * The constructor is private, so instances come only from bind after every view is found.
   */
  private SearchresultCantfindBinding(@NonNull FrameLayout rootView, @NonNull ImageView thumb,
      @NonNull TextView topTextView) {
    this.rootView = rootView;
    this.thumb = thumb;
    this.topTextView = topTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchresultCantfindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchresultCantfindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent but not attached, so the returned view is the layout
    // root. parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.searchresult_cantfind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchresultCantfindBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // There are only two lookups; a failure here means thumb is absent and skips the topTextView
      // check.
      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.topTextView;
      TextView topTextView = ViewBindings.findChildViewById(rootView, id);
      if (topTextView == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException for any other root type.
      return new SearchresultCantfindBinding((FrameLayout) rootView, thumb, topTextView);
    }
    // getResourceName maps the int to a name of the form package:id/name, for example
    // package:id/topTextView when only the text view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
