/*
 * Binds the six required views of the fragment_collection_remove layout under a LinearLayout root.
 * The layout is built by inflate, or taken from the caller by bind. bind resolves four views by
 * platform ids (button1, button2, text1, text2) and two by app ids (cancelButton, toolbar), in the
 * order the fields are declared. It throws a NullPointerException naming the first id it cannot
 * find.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

@SuppressWarnings("UnusedDeclaration")
public final class FragmentCollectionRemoveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so every instance comes from bind with all six views already found.
   */
  private FragmentCollectionRemoveBinding(@NonNull LinearLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull AppCompatButton cancelButton, @NonNull TextView text1,
      @NonNull TextView text2, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.cancelButton = cancelButton;
    this.text1 = text1;
    this.text2 = text2;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionRemoveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionRemoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so that bind sees the inflated root; a parent, when given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_collection_remove, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionRemoveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // android.R.id.button1 and button2 are framework ids, so the layout must declare these views
      // with @android:id/ ids.
      id = android.R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = android.R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      // findChildViewById has a generic return type, so if the view with this id is not an
      // AppCompatButton, the assignment throws ClassCastException instead of breaking to the
      // missing-id path.
      id = R.id.cancelButton;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // text1 and text2 also come from android.R.id rather than the app's R.id.
      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root must be a LinearLayout, or the cast
      // throws.
      return new FragmentCollectionRemoveBinding((LinearLayout) rootView, button1, button2,
          cancelButton, text1, text2, toolbar);
    }
    // id still holds the lookup that failed, so the message names exactly that view, for example
    // com.renvinia:id/cancelButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
