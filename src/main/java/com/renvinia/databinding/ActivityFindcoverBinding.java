/*
 * Maps the activity_findcover layout onto final fields: a CoordinatorLayout root with an app bar,
 * a toolbar, a FrameLayout and a DraggableSplitView from the app's own view package. inflate
 * produces the tree and passes its root to bind, which alone calls the private constructor after
 * finding all four children by id. Any absent child stops construction with a NullPointerException
 * carrying that child's resource name.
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
import com.renvinia.android.view.DraggableSplitView;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityFindcoverBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbarlayout;

  /**
   * Alias of the root view, filled by casting rather than by lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout rootFramelayout;

  @NonNull
  public final DraggableSplitView splitView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityFindcoverBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarlayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout rootFramelayout, @NonNull DraggableSplitView splitView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbarlayout = appbarlayout;
    this.coordinatorLayout = coordinatorLayout;
    this.rootFramelayout = rootFramelayout;
    this.splitView = splitView;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFindcoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFindcoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout parameters; attaching is left to the next step,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_findcover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFindcoverBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order of lookups is appbarlayout, root_framelayout, splitView, toolbar. Each sets id first,
    // so when both splitView and toolbar are missing the exception names splitView.
    missingId: {
      id = R.id.appbarlayout;
      AppBarLayout appbarlayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbarlayout == null) {
        break missingId;
      }

      // A root of any class other than CoordinatorLayout throws ClassCastException here, once
      // appbarlayout has been found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.root_framelayout;
      FrameLayout rootFramelayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rootFramelayout == null) {
        break missingId;
      }

      id = R.id.splitView;
      // The view under splitView must be a DraggableSplitView or a subclass of it; anything else
      // throws ClassCastException.
      DraggableSplitView splitView = (DraggableSplitView) ViewBindings.findChildViewById(rootView, id);
      if (splitView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityFindcoverBinding((CoordinatorLayout) rootView, appbarlayout,
          coordinatorLayout, rootFramelayout, splitView, toolbar);
    }
    // The message carries the full resource name of the first missing id, not the number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
