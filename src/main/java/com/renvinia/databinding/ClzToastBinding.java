/*
 * Binds a message layout with a LinearLayout root and a TextView with the platform id message.
 * inflate builds the tree and calls bind, which finds the message view, throws
 * NullPointerException with the id's resource name when it is absent, and keeps both views in
 * final fields.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

public final class ClzToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView message;

  private ClzToastBinding(@NonNull LinearLayout rootView, @NonNull TextView message) {
    this.rootView = rootView;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClzToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClzToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; it receives the root below when attachToParent is
    // true, so a null parent must come with false.
    View root = inflater.inflate(R.layout.clz_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClzToastBinding bind(@NonNull View rootView) {
    // The lookup searches under the root for the platform id message and casts the result to
    // TextView.
    TextView message = (TextView) ViewBindings.findChildViewById(rootView, android.R.id.message);
    if (message == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.message)));
    }

    // Throws ClassCastException if the layout root is not a LinearLayout.
    return new ClzToastBinding((LinearLayout) rootView, message);
  }
}
