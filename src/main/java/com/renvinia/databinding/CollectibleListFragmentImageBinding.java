/*
 * Binds an image cell whose root is a RatioFrameLayout holding an ImageView and two plain views
 * for highlight and selection. The inflate overloads create the tree and call bind, which resolves
 * the three children by app id in order highlightView, imageView, selectionView and throws on the
 * first absent one. The root appears twice in the holder, as rootView and as ratioFrameLayout.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;
import com.renvinia.android.view.RatioFrameLayout;

public final class CollectibleListFragmentImageBinding implements ViewBinding {
  @NonNull
  private final RatioFrameLayout rootView;

  /**
   * Typed as View, so any view with this id passes; only its presence is checked.
   */
  @NonNull
  public final View highlightView;

  @NonNull
  public final ImageView imageView;

  /**
   * Same instance as rootView, taken from the root instead of looked up by id.
   */
  @NonNull
  public final RatioFrameLayout ratioFrameLayout;

  @NonNull
  public final View selectionView;

  private CollectibleListFragmentImageBinding(@NonNull RatioFrameLayout rootView,
      @NonNull View highlightView, @NonNull ImageView imageView,
      @NonNull RatioFrameLayout ratioFrameLayout, @NonNull View selectionView) {
    this.rootView = rootView;
    this.highlightView = highlightView;
    this.imageView = imageView;
    this.ratioFrameLayout = ratioFrameLayout;
    this.selectionView = selectionView;
  }

  @Override
  @NonNull
  public RatioFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectibleListFragmentImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectibleListFragmentImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Pass attachToParent true only with a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.collectible_list_fragment_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectibleListFragmentImageBinding bind(@NonNull View rootView) {
    // Checked first, so if every child is missing the exception names highlightView.
    View highlightView = ViewBindings.findChildViewById(rootView, R.id.highlightView);
    if (highlightView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.highlightView)));
    }

    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imageView);
    if (imageView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.imageView)));
    }

    // Casting the root cannot produce a missing-view error; it throws ClassCastException if the
    // layout root is not a RatioFrameLayout.
    RatioFrameLayout ratioFrameLayout = (RatioFrameLayout) rootView;

    // Reached only when highlightView and imageView were both found.
    View selectionView = ViewBindings.findChildViewById(rootView, R.id.selectionView);
    if (selectionView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.selectionView)));
    }

    // The root is passed as both rootView and ratioFrameLayout, so both fields point at one view.
    return new CollectibleListFragmentImageBinding((RatioFrameLayout) rootView, highlightView,
        imageView, ratioFrameLayout, selectionView);
  }
}
