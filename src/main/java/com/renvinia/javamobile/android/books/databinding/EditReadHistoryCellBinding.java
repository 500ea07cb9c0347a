/*
 * Binds the edit_read_history_cell layout, a LinearLayout row with date, status, pages-read and
 * read-by texts plus edit and delete controls. Both inflate paths create the row and pass its root
 * to bind. bind looks up the six child views by id in a fixed order and passes them to the private
 * constructor. Binding fails with NullPointerException naming the first id not found, or with
 * ClassCastException if the root is not a LinearLayout, so a returned binding has all seven
 * references set.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class EditReadHistoryCellBinding implements ViewBinding {
  /**
   * The LinearLayout row; private and reachable through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateTextView;

  /**
   * deleteButton is an AppCompatImageButton while editButton is a plain ImageView, so the layout
   * must use types compatible with these for the two ids.
   */
  @NonNull
  public final AppCompatImageButton deleteButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final TextView pagesReadTextView;

  @NonNull
  public final TextView readByTextView;

  @NonNull
  public final TextView statusTextView;

  /**
   * Private, so only bind can create an instance, and only after all lookups succeed.
   */
  private EditReadHistoryCellBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateTextView, @NonNull AppCompatImageButton deleteButton,
      @NonNull ImageView editButton, @NonNull TextView pagesReadTextView,
      @NonNull TextView readByTextView, @NonNull TextView statusTextView) {
    this.rootView = rootView;
    this.dateTextView = dateTextView;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.pagesReadTextView = pagesReadTextView;
    this.readByTextView = readByTextView;
    this.statusTextView = statusTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditReadHistoryCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no parent layout params and the row is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditReadHistoryCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so inflate returns the row itself; attachment is a separate step.
    View root = inflater.inflate(R.layout.edit_read_history_cell, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditReadHistoryCellBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // The lookup order sets which id is reported: if deleteButton and statusTextView are both
    // missing, the message names deleteButton because it is searched first.
    missingId: {
      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      AppCompatImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.pagesReadTextView;
      TextView pagesReadTextView = ViewBindings.findChildViewById(rootView, id);
      if (pagesReadTextView == null) {
        break missingId;
      }

      id = R.id.readByTextView;
      TextView readByTextView = ViewBindings.findChildViewById(rootView, id);
      if (readByTextView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; another root type throws ClassCastException.
      return new EditReadHistoryCellBinding((LinearLayout) rootView, dateTextView, deleteButton,
          editButton, pagesReadTextView, readByTextView, statusTextView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
