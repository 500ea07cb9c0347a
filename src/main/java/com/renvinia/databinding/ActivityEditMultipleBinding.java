/*
 * Wraps the activity_edit_multiple layout, whose CoordinatorLayout root contains an app bar, a
 * toolbar and two FrameLayouts with ids loading and root_framelayout, exposing each as a final
 * field. inflate builds the tree and hands its root to bind, the only caller of the private
 * constructor. bind fetches four children by id and throws NullPointerException naming the first
 * absent one, rather than returning a partly filled binding.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityEditMultipleBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbarlayout;

  /**
   * Alias of the root view, set by casting rather than by lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final FrameLayout rootFramelayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityEditMultipleBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarlayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout loading, @NonNull FrameLayout rootFramelayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbarlayout = appbarlayout;
    this.coordinatorLayout = coordinatorLayout;
    this.loading = loading;
    this.rootFramelayout = rootFramelayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditMultipleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditMultipleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view here; attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_edit_multiple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditMultipleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id tracks the lookup in progress. The order is appbarlayout, loading, root_framelayout,
    // toolbar, so if only root_framelayout and toolbar are absent, the message names
    // root_framelayout.
    missingId: {
      id = R.id.appbarlayout;
      AppBarLayout appbarlayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbarlayout == null) {
        break missingId;
      }

      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.loading;
      FrameLayout loading = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.root_framelayout;
      // Found by lookup among the descendants, so this FrameLayout is a different object from the
      // root that getRoot returns.
      FrameLayout rootFramelayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rootFramelayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityEditMultipleBinding((CoordinatorLayout) rootView, appbarlayout,
          coordinatorLayout, loading, rootFramelayout, toolbar);
    }
    // Builds the error text from the resource name of the id that was missing when the block was
    // left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
