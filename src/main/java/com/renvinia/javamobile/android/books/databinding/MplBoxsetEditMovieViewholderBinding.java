/*
 * Gives typed access to the views of a row layout made of a LinearLayout root holding a drag icon,
 * two text views and a year text. inflate builds mpl_boxset_edit_movie_viewholder and passes the
 * root to bind. bind looks up the four children in a fixed order and builds the binding once all
 * are found. The two text views use the platform's android.R.id.text1 and text2 IDs rather than
 * app IDs. A missing child raises a NullPointerException naming its ID.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class MplBoxsetEditMovieViewholderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView dragDropIcon;

  /**
   * Found under the framework ID android.R.id.text1, so the layout must declare it with that
   * platform ID, not an app-defined one.
   */
  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView yearTextView;

  private MplBoxsetEditMovieViewholderBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView dragDropIcon, @NonNull TextView text1, @NonNull TextView text2,
      @NonNull TextView yearTextView) {
    this.rootView = rootView;
    this.dragDropIcon = dragDropIcon;
    this.text1 = text1;
    this.text2 = text2;
    this.yearTextView = yearTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MplBoxsetEditMovieViewholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MplBoxsetEditMovieViewholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is never allowed to attach, so the returned view is the row root that bind
    // expects; attaching is done separately below.
    View root = inflater.inflate(R.layout.mpl_boxset_edit_movie_viewholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MplBoxsetEditMovieViewholderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dragDropIcon;
      AppCompatImageView dragDropIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (dragDropIcon == null) {
        break missingId;
      }

      // Platform IDs work with the same lookup as app IDs. If this one is missing, getResourceName
      // below reports it in the android package's namespace rather than the app's.
      id = android.R.id.text1;
      TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.text2;
      TextView text2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.yearTextView;
      TextView yearTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (yearTextView == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all four children are found, so a root of another
      // class throws ClassCastException here.
      return new MplBoxsetEditMovieViewholderBinding((LinearLayout) rootView, dragDropIcon, text1,
          text2, yearTextView);
    }
    // Reached only through a break, with id left at the lookup that failed; that may be an app ID
    // or one of the two platform IDs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
