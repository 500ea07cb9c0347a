/*
 * Wraps the disable_preference_widget layout, whose root view is itself the SwitchCompat, so
 * getRoot() and switchCompat return the same object. inflate passes the inflated view to bind,
 * which only checks for null and casts; there are no child lookups.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.renvinia.javamobile.android.books.R;

public final class DisablePreferenceWidgetBinding implements ViewBinding {
  @NonNull
  private final SwitchCompat rootView;

  @NonNull
  public final SwitchCompat switchCompat;

  private DisablePreferenceWidgetBinding(@NonNull SwitchCompat rootView,
      @NonNull SwitchCompat switchCompat) {
    this.rootView = rootView;
    this.switchCompat = switchCompat;
  }

  @Override
  @NonNull
  public SwitchCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DisablePreferenceWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisablePreferenceWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.disable_preference_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisablePreferenceWidgetBinding bind(@NonNull View rootView) {
    // The explicit check is needed because @NonNull is not enforced at runtime; a null view fails
    // here with the message "rootView" instead of failing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the switch itself, so it is cast rather than searched for; a root of another
    // type throws ClassCastException.
    SwitchCompat switchCompat = (SwitchCompat) rootView;

    return new DisablePreferenceWidgetBinding((SwitchCompat) rootView, switchCompat);
  }
}
