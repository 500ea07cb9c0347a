/*
 * Binds the value update report layout, rooted at a CoordinatorLayout, to eighteen typed view
 * fields: an app bar with a toolbar, a recycler view, a bottom bar, a text view for the count of
 * updated books, and two matching groups of totals views. Each totals group has a block, a
 * container, an image and a difference text, plus old and new value texts. Callers obtain an
 * instance from either inflate overload or from bind. bind runs seventeen id lookups in a fixed
 * order and fills coordinatorLayout straight from the root, with no lookup. Construction happens
 * only after every lookup succeeds; otherwise bind throws with the first missing id.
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
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;
import com.google.android.material.appbar.AppBarLayout;

public final class FragmentValueUpdateReportBinding implements ViewBinding {
  /**
   * Private root, exposed as CoordinatorLayout through getRoot; it is the same object later stored
   * in the public coordinatorLayout field.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * From the Material components library rather than the platform, so the layout must use that
   * class for this id or the lookup's assignment fails with a cast error.
   */
  @NonNull
  public final AppBarLayout appbarlayout;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final LinearLayout collectionTotalsBlock;

  @NonNull
  public final LinearLayout collectionTotalsDifferenceContainer;

  @NonNull
  public final ImageView collectionTotalsDifferenceImageView;

  @NonNull
  public final TextView collectionTotalsDifferenceTextView;

  @NonNull
  public final TextView collectionTotalsNewValueTextView;

  @NonNull
  public final TextView collectionTotalsOldValueTextView;

  /**
   * Points to the same object as rootView. bind assigns it by casting the root, so it has no id
   * lookup of its own and can never be reported as missing.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView totalBooksUpdatedTextView;

  @NonNull
  public final LinearLayout updateTotalsBlock;

  @NonNull
  public final LinearLayout updateTotalsDifferenceContainer;

  @NonNull
  public final ImageView updateTotalsDifferenceImageView;

  @NonNull
  public final TextView updateTotalsDifferenceTextView;

  @NonNull
  public final TextView updateTotalsNewValueTextView;

  @NonNull
  public final TextView updateTotalsOldValueTextView;

  /**
   * Nineteen arguments matching the eighteen public fields plus the root, in the order bind passes
   * them. Adding or removing a view means keeping this list, the field list and the call in bind
   * in step.
   */
  private FragmentValueUpdateReportBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarlayout, @NonNull LinearLayout bottomBar,
      @NonNull LinearLayout collectionTotalsBlock,
      @NonNull LinearLayout collectionTotalsDifferenceContainer,
      @NonNull ImageView collectionTotalsDifferenceImageView,
      @NonNull TextView collectionTotalsDifferenceTextView,
      @NonNull TextView collectionTotalsNewValueTextView,
      @NonNull TextView collectionTotalsOldValueTextView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar, @NonNull TextView totalBooksUpdatedTextView,
      @NonNull LinearLayout updateTotalsBlock,
      @NonNull LinearLayout updateTotalsDifferenceContainer,
      @NonNull ImageView updateTotalsDifferenceImageView,
      @NonNull TextView updateTotalsDifferenceTextView,
      @NonNull TextView updateTotalsNewValueTextView,
      @NonNull TextView updateTotalsOldValueTextView) {
    this.rootView = rootView;
    this.appbarlayout = appbarlayout;
    this.bottomBar = bottomBar;
    this.collectionTotalsBlock = collectionTotalsBlock;
    this.collectionTotalsDifferenceContainer = collectionTotalsDifferenceContainer;
    this.collectionTotalsDifferenceImageView = collectionTotalsDifferenceImageView;
    this.collectionTotalsDifferenceTextView = collectionTotalsDifferenceTextView;
    this.collectionTotalsNewValueTextView = collectionTotalsNewValueTextView;
    this.collectionTotalsOldValueTextView = collectionTotalsOldValueTextView;
    this.coordinatorLayout = coordinatorLayout;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.totalBooksUpdatedTextView = totalBooksUpdatedTextView;
    this.updateTotalsBlock = updateTotalsBlock;
    this.updateTotalsDifferenceContainer = updateTotalsDifferenceContainer;
    this.updateTotalsDifferenceImageView = updateTotalsDifferenceImageView;
    this.updateTotalsDifferenceTextView = updateTotalsDifferenceTextView;
    this.updateTotalsNewValueTextView = updateTotalsNewValueTextView;
    this.updateTotalsOldValueTextView = updateTotalsOldValueTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentValueUpdateReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller decides where the returned root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentValueUpdateReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it always returns the report root, which bind
    // needs. Attaching is done separately below. The parent is still passed so the root's layout
    // params are built for that parent type. A null parent combined with attachToParent true fails
    // at addView.
    View root = inflater.inflate(R.layout.fragment_value_update_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentValueUpdateReportBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Every break leaves this block and reaches the exception, and id is assigned before each
    // search, so the message always names the view that was not found. For example, if only the
    // toolbar is missing, the first nine lookups succeed, id is set to the toolbar id, the search
    // returns null, and the thrown message names toolbar.
    missingId: {
      id = R.id.appbarlayout;
      AppBarLayout appbarlayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarlayout == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // The four collection totals views up to the difference text are checked first, then the old
      // and new value texts, so a layout missing several of them reports the earliest in this
      // order.
      id = R.id.collectionTotalsBlock;
      LinearLayout collectionTotalsBlock = ViewBindings.findChildViewById(rootView, id);
      if (collectionTotalsBlock == null) {
        break missingId;
      }

      id = R.id.collectionTotalsDifferenceContainer;
      LinearLayout collectionTotalsDifferenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (collectionTotalsDifferenceContainer == null) {
        break missingId;
      }

      id = R.id.collectionTotalsDifferenceImageView;
      ImageView collectionTotalsDifferenceImageView = ViewBindings.findChildViewById(rootView, id);
      if (collectionTotalsDifferenceImageView == null) {
        break missingId;
      }

      id = R.id.collectionTotalsDifferenceTextView;
      TextView collectionTotalsDifferenceTextView = ViewBindings.findChildViewById(rootView, id);
      if (collectionTotalsDifferenceTextView == null) {
        break missingId;
      }

      id = R.id.collectionTotalsNewValueTextView;
      TextView collectionTotalsNewValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (collectionTotalsNewValueTextView == null) {
        break missingId;
      }

      id = R.id.collectionTotalsOldValueTextView;
      TextView collectionTotalsOldValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (collectionTotalsOldValueTextView == null) {
        break missingId;
      }

      // The root is cast here, between the collection and update lookups, without changing id. A
      // root that is not a CoordinatorLayout therefore fails with ClassCastException before
      // recyclerView is searched, and the later cast in the constructor call cannot fail.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.totalBooksUpdatedTextView;
      TextView totalBooksUpdatedTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalBooksUpdatedTextView == null) {
        break missingId;
      }

      // The update totals group is checked in the same order as the collection totals group, so
      // either group reports its first missing view in the same way.
      id = R.id.updateTotalsBlock;
      LinearLayout updateTotalsBlock = ViewBindings.findChildViewById(rootView, id);
      if (updateTotalsBlock == null) {
        break missingId;
      }

      id = R.id.updateTotalsDifferenceContainer;
      LinearLayout updateTotalsDifferenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (updateTotalsDifferenceContainer == null) {
        break missingId;
      }

      id = R.id.updateTotalsDifferenceImageView;
      ImageView updateTotalsDifferenceImageView = ViewBindings.findChildViewById(rootView, id);
      if (updateTotalsDifferenceImageView == null) {
        break missingId;
      }

      id = R.id.updateTotalsDifferenceTextView;
      TextView updateTotalsDifferenceTextView = ViewBindings.findChildViewById(rootView, id);
      if (updateTotalsDifferenceTextView == null) {
        break missingId;
      }

      id = R.id.updateTotalsNewValueTextView;
      TextView updateTotalsNewValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (updateTotalsNewValueTextView == null) {
        break missingId;
      }

      id = R.id.updateTotalsOldValueTextView;
      TextView updateTotalsOldValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (updateTotalsOldValueTextView == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups returned a view. coordinatorLayout and the cast
      // root are the same object, passed twice so that both fields point to it.
      return new FragmentValueUpdateReportBinding((CoordinatorLayout) rootView, appbarlayout,
          bottomBar, collectionTotalsBlock, collectionTotalsDifferenceContainer,
          collectionTotalsDifferenceImageView, collectionTotalsDifferenceTextView,
          collectionTotalsNewValueTextView, collectionTotalsOldValueTextView, coordinatorLayout,
          recyclerView, toolbar, totalBooksUpdatedTextView, updateTotalsBlock,
          updateTotalsDifferenceContainer, updateTotalsDifferenceImageView,
          updateTotalsDifferenceTextView, updateTotalsNewValueTextView,
          updateTotalsOldValueTextView);
    }
    // getResourceName gives the full name for the failing id; the result is thrown as a
    // NullPointerException, so a layout that lacks any required view fails at bind time rather
    // than later when a field is used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
