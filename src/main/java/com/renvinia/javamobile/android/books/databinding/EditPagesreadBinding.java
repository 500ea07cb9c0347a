/*
 * Binds the edit_pagesread layout, which is inflated directly into a given parent and has no root
 * of its own, so the parent becomes the binding's root. inflate adds the views to the parent and
 * then calls bind on it. bind finds the edit text, page-count text, separator and title by id, and
 * throws NullPointerException naming the first one that is absent.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class EditPagesreadBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Declared as EditText, so the view with this id must be an EditText or a subclass, or bind
   * fails with ClassCastException at the assignment.
   */
  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView numPagesTextView;

  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView titleTextView;

  private EditPagesreadBinding(@NonNull View rootView, @NonNull EditText editText,
      @NonNull TextView numPagesTextView, @NonNull View separatorView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.editText = editText;
    this.numPagesTextView = numPagesTextView;
    this.separatorView = separatorView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent is mandatory; no overload exists without it.
   */
  @NonNull
  public static EditPagesreadBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A runtime check for the @NonNull contract; a null parent fails fast with the message
    // "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views go straight under parent, so bind(parent) finds them among its descendants.
    inflater.inflate(R.layout.edit_pagesread, parent);
    return bind(parent);
  }

  @NonNull
  public static EditPagesreadBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.numPagesTextView;
      TextView numPagesTextView = ViewBindings.findChildViewById(rootView, id);
      if (numPagesTextView == null) {
        break missingId;
      }

      id = R.id.separatorView;
      // separatorView is held as a plain View, so a view of any type with this id satisfies the
      // lookup.
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // rootView is kept uncast, since the parent can be any view type.
      return new EditPagesreadBinding(rootView, editText, numPagesTextView, separatorView,
          titleTextView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
