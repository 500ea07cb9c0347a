/*
 * Binds the search_childresult layout: a LinearLayout root with a check box, a format icon, a
 * thumbnail, and top and bottom text views. inflate produces the view tree and hands its root to
 * bind. bind looks up the five IDs in alphabetical field order and constructs the binding only
 * when all are found; otherwise it throws naming the first missing ID.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class SearchChildresultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomTextView;

  /**
   * Typed as the AppCompat check box. bind's generic lookup is assigned to this type, so a view of
   * an unrelated class under this ID fails there with ClassCastException.
   */
  @NonNull
  public final AppCompatCheckBox checkBox;

  /**
   * This field is AppCompat while thumb below is a plain ImageView, so the layout must declare
   * matching classes.
   */
  @NonNull
  public final AppCompatImageView formatImageView;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final TextView topTextView;

  private SearchChildresultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bottomTextView, @NonNull AppCompatCheckBox checkBox,
      @NonNull AppCompatImageView formatImageView, @NonNull ImageView thumb,
      @NonNull TextView topTextView) {
    this.rootView = rootView;
    this.bottomTextView = bottomTextView;
    this.checkBox = checkBox;
    this.formatImageView = formatImageView;
    this.thumb = thumb;
    this.topTextView = topTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchChildresultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchChildresultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the new root. Attaching is handled below, so the
    // return value stays the root itself.
    View root = inflater.inflate(R.layout.search_childresult, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchChildresultBinding bind(@NonNull View rootView) {
    int id;
    // Each id assignment comes before its lookup, so the error path below reports exactly the ID
    // whose lookup returned null.
    missingId: {
      id = R.id.bottomTextView;
      TextView bottomTextView = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextView == null) {
        break missingId;
      }

      id = R.id.checkBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.formatImageView;
      AppCompatImageView formatImageView = ViewBindings.findChildViewById(rootView, id);
      if (formatImageView == null) {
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

      // The root cast assumes a LinearLayout; any other root type throws ClassCastException.
      return new SearchChildresultBinding((LinearLayout) rootView, bottomTextView, checkBox,
          formatImageView, thumb, topTextView);
    }
    // If thumb and topTextView are both missing, the break happens at thumb, so only
    // package:id/thumb is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
