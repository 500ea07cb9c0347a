/*
 * Binds a list item made of a FrameLayout root, a background ImageView with an app-defined id, and
 * a TextView with the platform id text1. The inflate overloads build the tree and call bind. bind
 * looks up the two children in a fixed order, throws on the first missing one, and returns a
 * holder whose final fields keep all three views.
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

public final class ClzSimpleListItem1WithBackgroundBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by the app's own id backgroundImageView, while text1 uses a platform id.
   */
  @NonNull
  public final ImageView backgroundImageView;

  @NonNull
  public final TextView text1;

  private ClzSimpleListItem1WithBackgroundBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundImageView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.backgroundImageView = backgroundImageView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClzSimpleListItem1WithBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClzSimpleListItem1WithBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation, and only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.clz_simple_list_item_1_with_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClzSimpleListItem1WithBackgroundBinding bind(@NonNull View rootView) {
    // Checked first, so if both children are missing the exception names backgroundImageView, not
    // text1.
    ImageView backgroundImageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.backgroundImageView);
    if (backgroundImageView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.backgroundImageView)));
    }

    // Reached only after the image view was found; a missing text1 throws with the platform id's
    // resource name.
    TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, android.R.id.text1);
    if (text1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.text1)));
    }

    // The root cast throws ClassCastException unless the layout's top-level view is a FrameLayout.
    return new ClzSimpleListItem1WithBackgroundBinding((FrameLayout) rootView, backgroundImageView,
        text1);
  }
}
