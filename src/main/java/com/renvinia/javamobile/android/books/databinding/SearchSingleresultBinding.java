/*
 * Binds the search_singleresult layout, a FrameLayout root with a thumbnail and three text views.
 * inflate builds the tree and passes it to bind. bind checks the four IDs in order and either
 * returns an immutable binding or throws naming the first missing one.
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

public final class SearchSingleresultBinding implements ViewBinding {
  /**
   * getRoot returns this typed as FrameLayout, so callers need no cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView authorTextView;

  @NonNull
  public final TextView formatBarcodeTextView;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView topTextView;

  private SearchSingleresultBinding(@NonNull FrameLayout rootView,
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
  public static SearchSingleresultBinding inflate(@NonNull LayoutInflater inflater) {
    // This convenience form passes no parent and does no attaching, so the root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchSingleresultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root for bind. addView below does
    // the attaching when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.search_singleresult, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchSingleresultBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check skips the return and falls through to the error path with id
    // unchanged.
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

      // Fails with ClassCastException if the layout's root is not a FrameLayout.
      return new SearchSingleresultBinding((FrameLayout) rootView, authorTextView,
          formatBarcodeTextView, thumb, topTextView);
    }
    // Example: when authorTextView is missing, the very first check breaks and the message names
    // package:id/authorTextView, even if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
