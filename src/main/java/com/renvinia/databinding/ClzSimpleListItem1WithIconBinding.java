/*
 * Binds a list item with a FrameLayout root, an ImageView with the platform id icon and a TextView
 * with the platform id text1. Callers use inflate or pass an existing view to bind. bind checks
 * the children in order, first icon and then text1, and throws on the first absent one, so a
 * returned holder always has all three views.
 */
package com.renvinia.databinding;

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

import com.renvinia.R;

public final class ClzSimpleListItem1WithIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text1;

  private ClzSimpleListItem1WithIconBinding(@NonNull FrameLayout rootView, @NonNull ImageView icon,
      @NonNull TextView text1) {
    this.rootView = rootView;
    this.icon = icon;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClzSimpleListItem1WithIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClzSimpleListItem1WithIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation; the separate addView call runs only for
    // attachToParent true, where a null parent throws.
    View root = inflater.inflate(R.layout.clz_simple_list_item_1_with_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClzSimpleListItem1WithIconBinding bind(@NonNull View rootView) {
    // If no view under the root has the id icon, the result is null; a view of another type makes
    // the cast throw.
    ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, android.R.id.icon);
    if (icon == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.icon)));
    }

    // Only reached when icon exists, so an exception here means text1 alone is missing.
    TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, android.R.id.text1);
    if (text1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.text1)));
    }

    // The root must be a FrameLayout for this cast to succeed.
    return new ClzSimpleListItem1WithIconBinding((FrameLayout) rootView, icon, text1);
  }
}
