/*
 * Binds the fragment_camera layout, whose FrameLayout root is exposed both through getRoot and as
 * rootFrameLayout, plus one TextureView found under the view_finder ID. Either inflate overload
 * inflates the layout and calls bind, which throws a NullPointerException naming view_finder if
 * that child is absent.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootFrameLayout;

  @NonNull
  public final TextureView viewFinder;

  private FragmentCameraBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rootFrameLayout, @NonNull TextureView viewFinder) {
    this.rootView = rootView;
    this.rootFrameLayout = rootFrameLayout;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    missingId: {
      // The root is cast rather than looked up, because findChildViewById searches only
      // descendants. This cast runs before the lookup, so a root that is not a FrameLayout fails
      // with ClassCastException before any absent-view check.
      FrameLayout rootFrameLayout = (FrameLayout) rootView;
      id = R.id.view_finder;
      TextureView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      return new FragmentCameraBinding((FrameLayout) rootView, rootFrameLayout, viewFinder);
    }
    // The message ends in :id/view_finder, the layout's ID, not the field name viewFinder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
