/*
 * Binds the activity_iap layout: a CoordinatorLayout root with an app bar, a toolbar and a main
 * FrameLayout, plus a nested binding for the view with id simple_progress. bind resolves each
 * child by id in order. For simple_progress, it wraps the found view with
 * SimpleProgresslayoutBinding.bind, so callers get that binding rather than a raw View. Any
 * missing child ends bind with a NullPointerException naming its resource, so no partly filled
 * binding is returned.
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

public final class ActivityIapBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbarlayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout layoutMainpanel;

  /**
   * Holds the nested binding built in bind, not the included view itself.
   */
  @NonNull
  public final SimpleProgresslayoutBinding simpleProgress;

  @NonNull
  public final Toolbar toolbar;

  private ActivityIapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarlayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout layoutMainpanel, @NonNull SimpleProgresslayoutBinding simpleProgress,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbarlayout = appbarlayout;
    this.coordinatorLayout = coordinatorLayout;
    this.layoutMainpanel = layoutMainpanel;
    this.simpleProgress = simpleProgress;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout parameters during inflation. The explicit addView below needs
    // it non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_iap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIapBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run appbarlayout, layout_mainpanel, simple_progress, toolbar, and each sets id
    // first. For example, if simple_progress is absent, the message names it even when toolbar is
    // also missing.
    missingId: {
      id = R.id.appbarlayout;
      AppBarLayout appbarlayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbarlayout == null) {
        break missingId;
      }

      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.layout_mainpanel;
      FrameLayout layoutMainpanel = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutMainpanel == null) {
        break missingId;
      }

      id = R.id.simple_progress;
      // Fetched as a plain View with no cast, because only its presence is checked here before the
      // nested bind receives it.
      View simpleProgress = ViewBindings.findChildViewById(rootView, id);
      if (simpleProgress == null) {
        break missingId;
      }
      // Runs before the toolbar lookup, so the nested bind is called even when toolbar later turns
      // out to be missing.
      SimpleProgresslayoutBinding binding_simpleProgress = SimpleProgresslayoutBinding.bind(simpleProgress);

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityIapBinding((CoordinatorLayout) rootView, appbarlayout, coordinatorLayout,
          layoutMainpanel, binding_simpleProgress, toolbar);
    }
    // Looks up the resource name of the last id assigned, which is the first view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
