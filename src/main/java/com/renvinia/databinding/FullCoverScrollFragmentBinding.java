/*
 * Binds a layout that has one required child, a RecyclerView, under a FrameLayout root. Both
 * inflate overloads create the layout detached and pass it to bind, which checks the child before
 * building the binding.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

/**
 * Binds the full cover scroller: a FrameLayout root holding the horizontal RecyclerView of covers.
 */
public final class FullCoverScrollFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FullCoverScrollFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullCoverScrollFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullCoverScrollFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the new root; attaching, if asked,
    // is done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.full_cover_scroll_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullCoverScrollFragmentBinding bind(@NonNull View rootView) {
    // A view with this ID of another class fails the cast with ClassCastException rather than the
    // missing-view error below.
    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recyclerView);
    if (recyclerView == null) {
      // The ID's resource name is only resolved on this failure path.
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.recyclerView)));
    }

    return new FullCoverScrollFragmentBinding((FrameLayout) rootView, recyclerView);
  }
}
