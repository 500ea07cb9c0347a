package com.renvinia.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds simple_progresslayout, the progress block that activity_iap includes: a FrameLayout root
 * with no bound views inside.
 */
public final class SimpleProgresslayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private SimpleProgresslayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleProgresslayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new SimpleProgresslayoutBinding((FrameLayout) rootView);
  }
}
