/*
 * Holds direct references to the views of the bigger single-line list item: a FrameLayout root and
 * a TextView with the platform id text1. The inflate overloads create the view and hand it to
 * bind, which looks up text1, fails at once if it is absent, and keeps both references in final
 * fields.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

public final class ClzSimpleListItem1BiggerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView text1;

  private ClzSimpleListItem1BiggerBinding(@NonNull FrameLayout rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClzSimpleListItem1BiggerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClzSimpleListItem1BiggerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater give the root layout params that
    // suit parent, while attaching is left to the next step; with attachToParent true, a null
    // parent makes addView throw.
    View root = inflater.inflate(R.layout.clz_simple_list_item_1_bigger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClzSimpleListItem1BiggerBinding bind(@NonNull View rootView) {
    // findChildViewById returns null when no view under the root has this id; the cast throws
    // ClassCastException if the match is not a TextView.
    TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, android.R.id.text1);
    if (text1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.text1)));
    }

    // The layout root must be a FrameLayout, or this cast throws.
    return new ClzSimpleListItem1BiggerBinding((FrameLayout) rootView, text1);
  }
}
