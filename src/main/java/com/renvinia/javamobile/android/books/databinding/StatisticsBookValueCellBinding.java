/*
 * Holds direct references to the seven child views of the statistics_book_value_cell layout, a
 * book cell that shows an ISBN and a value next to the title, author, index and cover. Both
 * inflate overloads inflate the layout and pass it to bind, which resolves each child by ID and
 * builds the immutable holder through the private constructor. getRoot and getRoot_2 return the
 * same root LinearLayout, typed as View and as LinearLayout.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.renvinia.android.view.TopCropImageView;
import com.renvinia.javamobile.android.books.R;

public final class StatisticsBookValueCellBinding {
    public final TextView authorTextView;
    /**
     * Typed as TopCropImageView, and bind casts the found view to that class, so the layout must
     * use that class or a subclass under this ID or binding throws a ClassCastException.
     */
    public final TopCropImageView coverImageView;
    public final TextView indexTextView;
    public final TextView isbnTextView;
    /**
     * The view given to bind, cast to LinearLayout, so a layout with any other root type cannot be
     * bound.
     */
    private final LinearLayout rootView;
    public final TextView titleTextView;
    public final ImageView valueImageView;
    public final TextView valueTextView;

    public LinearLayout getRoot_2() {
        return this.rootView;
    }

    public View getRoot() {
        return getRoot_2();
    }

    private StatisticsBookValueCellBinding(LinearLayout rootView, TextView authorTextView, TopCropImageView coverImageView, TextView indexTextView, TextView isbnTextView, TextView titleTextView, ImageView valueImageView, TextView valueTextView) {
        this.rootView = rootView;
        this.authorTextView = authorTextView;
        this.coverImageView = coverImageView;
        this.indexTextView = indexTextView;
        this.isbnTextView = isbnTextView;
        this.titleTextView = titleTextView;
        this.valueImageView = valueImageView;
        this.valueTextView = valueTextView;
    }

    /**
     * Inflates with no parent, so the root gets layout params only when some container later adds
     * it.
     */
    public static StatisticsBookValueCellBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static StatisticsBookValueCellBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Always inflates without attaching and then adds the view by hand when asked. viewGroup
        // is still passed so the inflater can derive layout params from it, and attachToParent
        // true needs a non-null viewGroup, or addView throws.
        View inflate = layoutInflater.inflate(R.layout.statistics_book_value_cell, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static StatisticsBookValueCellBinding bind(View view) {
        // Lookups are nested so each one runs only after the previous one succeeded, and id is
        // updated before each lookup. When a lookup returns null, id holds that view's ID, so the
        // exception names the first absent child in this order, for example isbnTextView when the
        // layout lacks it, even if later views are also missing.
        int id = R.id.authorTextView;
        TextView authorTextView = (TextView) ViewBindings.findChildViewById(view, id);
        if (authorTextView != null) {
            id = R.id.coverImageView;
            TopCropImageView coverImageView = (TopCropImageView) ViewBindings.findChildViewById(view, id);
            if (coverImageView != null) {
                id = R.id.indexTextView;
                TextView indexTextView = (TextView) ViewBindings.findChildViewById(view, id);
                if (indexTextView != null) {
                    id = R.id.isbnTextView;
                    TextView isbnTextView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (isbnTextView != null) {
                        id = R.id.titleTextView;
                        TextView titleTextView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (titleTextView != null) {
                            id = R.id.valueImageView;
                            ImageView valueImageView = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (valueImageView != null) {
                                id = R.id.valueTextView;
                                TextView valueTextView = (TextView) ViewBindings.findChildViewById(view, id);
                                if (valueTextView != null) {
                                    // Reached only when all seven lookups returned views, and this
                                    // is where the root is cast to LinearLayout.
                                    return new StatisticsBookValueCellBinding((LinearLayout) view, authorTextView, coverImageView, indexTextView, isbnTextView, titleTextView, valueImageView, valueTextView);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
