/*
 * Wraps a layout whose root view is itself a TextView, so bind does no child lookup: it casts the
 * root and stores that one object as both the root and text1. Both inflate overloads end in bind.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.R;

/**
 * Binding for R.layout.edit_text_spinner, whose root is the text1 view itself.
 */
public final class EditTextSpinnerBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private EditTextSpinnerBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the new TextView, not the parent; when a
    // parent is given, it still sets the view's layout params.
    View root = inflater.inflate(R.layout.edit_text_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextSpinnerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    TextView text1 = (TextView) rootView;
    return new EditTextSpinnerBinding(text1, text1);
  }
}
