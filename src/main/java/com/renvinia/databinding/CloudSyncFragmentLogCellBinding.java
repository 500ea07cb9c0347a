/*
 * Wraps the log cell layout, whose root view is itself a TextView, so callers reach that text view
 * without a lookup. Both inflate overloads build the view and pass it to bind, which casts the
 * root and stores it twice.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvinia.R;

public final class CloudSyncFragmentLogCellBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView, because the layout holds nothing but this text view.
   */
  @NonNull
  public final TextView textView;

  private CloudSyncFragmentLogCellBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudSyncFragmentLogCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, or addView throws NullPointerException.
   */
  @NonNull
  public static CloudSyncFragmentLogCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cloud_sync_fragment_log_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudSyncFragmentLogCellBinding bind(@NonNull View rootView) {
    // Casting null succeeds silently in Java, so this check alone keeps both fields non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView textView = (TextView) rootView;

    return new CloudSyncFragmentLogCellBinding((TextView) rootView, textView);
  }
}
