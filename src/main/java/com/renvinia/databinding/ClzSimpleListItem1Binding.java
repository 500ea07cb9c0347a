/*
 * Binds the plain single-line list item layout, a FrameLayout root holding one TextView with the
 * platform id text1. Either inflate overload produces the view tree and calls bind, which finds
 * text1, throws if it is missing, and builds the holder that callers keep instead of repeating
 * findViewById.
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

public final class ClzSimpleListItem1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView text1;

  private ClzSimpleListItem1Binding(@NonNull FrameLayout rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClzSimpleListItem1Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater has nothing to build layout params from, so the root keeps
    // whatever params the layout gives it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClzSimpleListItem1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.clz_simple_list_item_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClzSimpleListItem1Binding bind(@NonNull View rootView) {
    // A null result means the inflated tree has no view under the root with id text1.
    TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, android.R.id.text1);
    if (text1 == null) {
      // The message appends the full resource name of the missing id, for example the platform's
      // text1 name, so a wrong layout is easy to spot.
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.text1)));
    }

    return new ClzSimpleListItem1Binding((FrameLayout) rootView, text1);
  }
}
