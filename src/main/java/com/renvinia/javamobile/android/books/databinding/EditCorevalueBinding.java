/*
 * Binds the edit_corevalue layout, whose views are inflated straight into a caller-supplied parent
 * rather than under a root of their own. inflate therefore requires a parent, adds the layout's
 * views to it and binds the parent itself, so getRoot returns that parent. bind looks up the
 * progress bar, refresh button, title and value text views in turn and throws NullPointerException
 * naming the first one missing.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class EditCorevalueBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever container the views were inflated into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton refreshImageButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView valueTextView;

  private EditCorevalueBinding(@NonNull View rootView, @NonNull ProgressBar progressBar,
      @NonNull ImageButton refreshImageButton, @NonNull TextView titleTextView,
      @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.refreshImageButton = refreshImageButton;
    this.titleTextView = titleTextView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload or attach flag here: this layout is always inflated into a
   * container, so parent is required.
   */
  @NonNull
  public static EditCorevalueBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Enforces the @NonNull contract at runtime, failing fast with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the views to parent, so the lookups in bind search
    // parent's children.
    inflater.inflate(R.layout.edit_corevalue, parent);
    return bind(parent);
  }

  @NonNull
  public static EditCorevalueBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.refreshImageButton;
      ImageButton refreshImageButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshImageButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // No cast is applied: rootView is stored as given, whatever its type.
      return new EditCorevalueBinding(rootView, progressBar, refreshImageButton, titleTextView,
          valueTextView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
