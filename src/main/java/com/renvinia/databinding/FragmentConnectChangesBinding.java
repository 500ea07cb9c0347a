/*
 * Wraps the fragment_connect_changes layout without exposing any child views. inflate puts the
 * layout's views straight into the caller's parent, and the binding keeps that parent as its root.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.renvinia.R;

@SuppressWarnings("UnusedDeclaration")
public final class FragmentConnectChangesBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentConnectChangesBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConnectChangesBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here explicitly.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, the inflater adds the layout's views into parent,
    // so parent is the view that bind receives.
    inflater.inflate(R.layout.fragment_connect_changes, parent);
    return bind(parent);
  }

  @NonNull
  public static FragmentConnectChangesBinding bind(@NonNull View rootView) {
    // bind looks up no children, so it accepts any non-null view as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentConnectChangesBinding(rootView);
  }
}
