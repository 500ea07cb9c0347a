/*
 * Binds the search_noresults layout: a LinearLayout root holding a progress bar, a thumbnail, and
 * top and bottom text views, with the root also exposed as cellContentRoot. inflate builds the
 * tree and delegates to bind. bind resolves four IDs by lookup and throws on the first one that is
 * missing.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class SearchNoresultsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomTextView;

  /**
   * Refers to the same object as rootView, so changes made through either field act on that one
   * view.
   */
  @NonNull
  public final LinearLayout cellContentRoot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView topTextView;

  private SearchNoresultsBinding(@NonNull LinearLayout rootView, @NonNull TextView bottomTextView,
      @NonNull LinearLayout cellContentRoot, @NonNull ProgressBar progressBar,
      @NonNull ImageView thumb, @NonNull TextView topTextView) {
    this.rootView = rootView;
    this.bottomTextView = bottomTextView;
    this.cellContentRoot = cellContentRoot;
    this.progressBar = progressBar;
    this.thumb = thumb;
    this.topTextView = topTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchNoresultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchNoresultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view stays the layout root while still taking the
    // parent's layout params. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.search_noresults, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchNoresultsBinding bind(@NonNull View rootView) {
    int id;
    // This block is the exit point for every failed lookup, and id is left holding the last ID
    // searched.
    missingId: {
      id = R.id.bottomTextView;
      TextView bottomTextView = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextView == null) {
        break missingId;
      }

      // The root layout itself serves as the cell content root.
      LinearLayout cellContentRoot = (LinearLayout) rootView;

      // cellContentRoot is cast rather than looked up. A root that is not a LinearLayout therefore
      // fails with ClassCastException just before this lookup, not with the missing-ID error.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      return new SearchNoresultsBinding((LinearLayout) rootView, bottomTextView, cellContentRoot,
          progressBar, thumb, topTextView);
    }
    // For a layout missing only topTextView, id is R.id.topTextView here and the message ends with
    // package:id/topTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
