/*
 * Binds a search bar layout: a LinearLayout root holding two AppCompatImageButtons with the
 * platform ids button1 and button2, and a CLZEditText with the platform id text1. The inflate
 * overloads build the tree and delegate to bind. bind resolves the three children in a fixed
 * order, button1, button2, text1, and throws on the first one missing, so a holder exists only
 * when all four views were found. Each view is kept in a final public field for the holder's
 * lifetime.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;
import com.renvinia.android.view.CLZEditText;

public final class ClzsearchviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton button1;

  @NonNull
  public final AppCompatImageButton button2;

  @NonNull
  public final CLZEditText text1;

  private ClzsearchviewBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton button1, @NonNull AppCompatImageButton button2,
      @NonNull CLZEditText text1) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClzsearchviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClzsearchviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.clzsearchview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClzsearchviewBinding bind(@NonNull View rootView) {
    // The cast needs the view with id button1 to be an AppCompatImageButton; a plain ImageButton
    // or other type throws ClassCastException.
    AppCompatImageButton button1 = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, android.R.id.button1);
    if (button1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.button1)));
    }

    // Checked after button1, so when both buttons are missing the message names button1.
    AppCompatImageButton button2 = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, android.R.id.button2);
    if (button2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.button2)));
    }

    // The text field must be a CLZEditText, not merely an EditText, or the cast throws.
    CLZEditText text1 = (CLZEditText) ViewBindings.findChildViewById(rootView, android.R.id.text1);
    if (text1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.text1)));
    }

    // Casting the root fails unless the layout's top-level view is a LinearLayout.
    return new ClzsearchviewBinding((LinearLayout) rootView, button1, button2, text1);
  }
}
