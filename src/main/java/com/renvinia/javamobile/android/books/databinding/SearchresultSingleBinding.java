/*
 * Binds the searchresult_single layout: a FrameLayout root containing a thumbnail and three text
 * views. inflate inflates the resource and forwards the root to bind. bind locates the four views
 * by ID and returns a binding holding them, or throws at the first ID not found, so a caller never
 * receives a binding with a null field.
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

public final class SearchresultSingleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Set once in the constructor, so callers can update text and images through these fields
   * without further lookups.
   */
  @NonNull
  public final TextView authorTextView;

  @NonNull
  public final TextView formatBarcodeTextView;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView topTextView;

  private SearchresultSingleBinding(@NonNull FrameLayout rootView,
      @NonNull TextView authorTextView, @NonNull TextView formatBarcodeTextView,
      @NonNull ImageView thumb, @NonNull TextView topTextView) {
    this.rootView = rootView;
    this.authorTextView = authorTextView;
    this.formatBarcodeTextView = formatBarcodeTextView;
    this.thumb = thumb;
    this.topTextView = topTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchresultSingleBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a detached root that the caller must add to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchresultSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here only affects layout params. Because attachToRoot is false the result is
    // the layout root, and addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.searchresult_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchresultSingleBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so the error path can report it after a break.
    missingId: {
      id = R.id.authorTextView;
      TextView authorTextView = ViewBindings.findChildViewById(rootView, id);
      if (authorTextView == null) {
        break missingId;
      }

      id = R.id.formatBarcodeTextView;
      TextView formatBarcodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (formatBarcodeTextView == null) {
        break missingId;
      }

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

      // Reached only with all four views non-null, and the root cast requires a FrameLayout.
      return new SearchresultSingleBinding((FrameLayout) rootView, authorTextView,
          formatBarcodeTextView, thumb, topTextView);
    }
    // If only thumb is missing, the author and format checks pass and the break comes at thumb.
    // The message then reads Missing required view with ID: followed by a name of the form
    // package:id/thumb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
