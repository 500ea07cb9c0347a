/*
 * Holds direct references to the six child views of the statistics_book_cell layout so callers can
 * fill a book cell without repeated lookups. Both inflate overloads inflate that layout and hand
 * the result to bind, and bind can also wrap a view that has already been inflated. bind resolves
 * every child by ID and builds the immutable holder through the private constructor. getRoot
 * returns the root LinearLayout typed as View, and getRoot_2 returns the same object typed as
 * LinearLayout.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class StatisticsBookCellBinding {
    public final TextView authorTextView;
    public final TextView bottomRightTextView;
    public final ImageView coverImageView;
    /**
     * Set to the view passed to bind after it is cast to LinearLayout, so bind throws a
     * ClassCastException when the layout's root is any other type.
     */
    private final LinearLayout rootView;
    public final TextView indexTextView;
    public final TextView titleTextView;
    public final TextView topRightTextView;

    public LinearLayout getRoot_2() {
        return this.rootView;
    }

    /**
     * Only widens getRoot_2's result, so both getters return the same instance.
     */
    public View getRoot() {
        return getRoot_2();
    }

    private StatisticsBookCellBinding(LinearLayout rootView, TextView authorTextView, TextView bottomRightTextView, ImageView coverImageView, TextView indexTextView, TextView titleTextView, TextView topRightTextView) {
        this.rootView = rootView;
        this.authorTextView = authorTextView;
        this.bottomRightTextView = bottomRightTextView;
        this.coverImageView = coverImageView;
        this.indexTextView = indexTextView;
        this.titleTextView = titleTextView;
        this.topRightTextView = topRightTextView;
    }

    /**
     * Passes no parent and no attaching, so the inflated root has no layout params from a parent
     * until a container adds it.
     */
    public static StatisticsBookCellBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static StatisticsBookCellBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The inflater is always told not to attach, and attaching is done by hand below; passing
        // viewGroup still lets the inflater build layout params from it, so a true attachToParent
        // with a null viewGroup fails at addView with a NullPointerException.
        View inflate = layoutInflater.inflate(R.layout.statistics_book_cell, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static StatisticsBookCellBinding bind(View view) {
        // Each lookup runs only if the one before it found a view, and id is reassigned before
        // each lookup. If a lookup returns null, id still holds that view's ID, so the exception
        // names the first missing child; for example, a layout without coverImageView reports
        // coverImageView, and indexTextView and the views after it are never searched.
        int id = R.id.authorTextView;
        TextView authorTextView = (TextView) ViewBindings.findChildViewById(view, id);
        if (authorTextView != null) {
            id = R.id.bottomRightTextView;
            TextView bottomRightTextView = (TextView) ViewBindings.findChildViewById(view, id);
            if (bottomRightTextView != null) {
                id = R.id.coverImageView;
                ImageView coverImageView = (ImageView) ViewBindings.findChildViewById(view, id);
                if (coverImageView != null) {
                    id = R.id.indexTextView;
                    TextView indexTextView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (indexTextView != null) {
                        id = R.id.titleTextView;
                        TextView titleTextView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (titleTextView != null) {
                            id = R.id.topRightTextView;
                            TextView topRightTextView = (TextView) ViewBindings.findChildViewById(view, id);
                            if (topRightTextView != null) {
                                return new StatisticsBookCellBinding((LinearLayout) view, authorTextView, bottomRightTextView, coverImageView, indexTextView, titleTextView, topRightTextView);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
