/*
 * Gives typed access to the three required views of the fragment_collection_rename layout, whose
 * root is a LinearLayout. inflate builds the layout and passes the root to bind. bind finds
 * cancelButton, the platform edit field and okButton in that order, and throws a
 * NullPointerException naming the first one missing.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

@SuppressWarnings("UnusedDeclaration")
public final class FragmentCollectionRenameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final EditText edit;

  @NonNull
  public final AppCompatButton okButton;

  /**
   * Only bind calls this, so all three views are non-null by the time an instance exists.
   */
  private FragmentCollectionRenameBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton cancelButton, @NonNull EditText edit,
      @NonNull AppCompatButton okButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.edit = edit;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionRenameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionRenameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout params; the root is attached below when asked,
    // so bind gets the inflated view.
    View root = inflater.inflate(R.layout.fragment_collection_rename, parent, false);
    // With attachToParent true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionRenameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it identifies the missing view.
      id = R.id.cancelButton;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The text field uses the framework id android.R.id.edit, so the layout must declare it as
      // @android:id/edit.
      id = android.R.id.edit;
      EditText edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.okButton;
      // Because the return type is generic, a view with this id that is not an AppCompatButton
      // throws ClassCastException here.
      AppCompatButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if it is not a LinearLayout.
      return new FragmentCollectionRenameBinding((LinearLayout) rootView, cancelButton, edit,
          okButton);
    }
    // Only a break reaches this; for example, a missing okButton yields com.renvinia:id/okButton
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
