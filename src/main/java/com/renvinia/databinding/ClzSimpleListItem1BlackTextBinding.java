/*
 * Binds the black-text variant of the single-line list item: a FrameLayout root and a TextView
 * with the platform id text1. inflate creates the tree and passes it to bind. bind resolves text1,
 * throws NullPointerException naming the id when it is absent, then stores the root and the text
 * view in final public fields.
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

public final class ClzSimpleListItem1BlackTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView text1;

  private ClzSimpleListItem1BlackTextBinding(@NonNull FrameLayout rootView,
      @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClzSimpleListItem1BlackTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClzSimpleListItem1BlackTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so layout params are resolved first; the root
    // is added below only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.clz_simple_list_item_1_black_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClzSimpleListItem1BlackTextBinding bind(@NonNull View rootView) {
    // The cast assumes the view with id text1 is a TextView; any other type throws
    // ClassCastException here.
    TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, android.R.id.text1);
    if (text1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.text1)));
    }

    // Casting the root to FrameLayout throws if the layout's top-level view is of another type.
    return new ClzSimpleListItem1BlackTextBinding((FrameLayout) rootView, text1);
  }
}
