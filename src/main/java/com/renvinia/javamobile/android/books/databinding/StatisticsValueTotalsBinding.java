/*
 * Holds the child views of the statistics_value_totals layout: four price and value text views
 * plus a spacing view. Both inflate overloads inflate the layout and hand it to bind, which
 * resolves each child by ID in a fixed order and builds the immutable holder through the private
 * constructor. getRoot and getRoot_2 return the same root LinearLayout, typed as View and as
 * LinearLayout.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class StatisticsValueTotalsBinding {
    public final TextView coverPriceTextView;
    public final TextView purchasePriceTextView;
    /**
     * The view passed to bind after it is cast to LinearLayout, so any other root type makes bind
     * throw a ClassCastException.
     */
    private final LinearLayout rootView;
    public final TextView soldPriceTextView;
    /**
     * Kept as a plain View, so bind does not cast it and any view type under this ID is accepted.
     */
    public final View spacingView;
    public final TextView totalValueTextView;

    public LinearLayout getRoot_2() {
        return this.rootView;
    }

    public View getRoot() {
        return getRoot_2();
    }

    private StatisticsValueTotalsBinding(LinearLayout rootView, TextView coverPriceTextView, TextView purchasePriceTextView, TextView soldPriceTextView, View spacingView, TextView totalValueTextView) {
        this.rootView = rootView;
        this.coverPriceTextView = coverPriceTextView;
        this.purchasePriceTextView = purchasePriceTextView;
        this.soldPriceTextView = soldPriceTextView;
        this.spacingView = spacingView;
        this.totalValueTextView = totalValueTextView;
    }

    public static StatisticsValueTotalsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater never attaches the view itself, and it is added to viewGroup here only when
     * attachToParent is true. Passing viewGroup lets the inflater build fitting layout params, and
     * a true flag with a null viewGroup throws at addView.
     */
    public static StatisticsValueTotalsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.statistics_value_totals, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static StatisticsValueTotalsBinding bind(View view) {
        // Each nested lookup runs only when the one before it succeeded, and id always holds the
        // ID being searched. The exception therefore names the first missing child in this order,
        // for example soldPriceTextView, and spacingView and totalValueTextView are never checked.
        int id = R.id.coverPriceTextView;
        TextView coverPriceTextView = (TextView) ViewBindings.findChildViewById(view, id);
        if (coverPriceTextView != null) {
            id = R.id.purchasePriceTextView;
            TextView purchasePriceTextView = (TextView) ViewBindings.findChildViewById(view, id);
            if (purchasePriceTextView != null) {
                id = R.id.soldPriceTextView;
                TextView soldPriceTextView = (TextView) ViewBindings.findChildViewById(view, id);
                if (soldPriceTextView != null) {
                    id = R.id.spacingView;
                    // No cast here, unlike the text views, because the field is typed as View.
                    View spacingView = ViewBindings.findChildViewById(view, id);
                    if (spacingView != null) {
                        id = R.id.totalValueTextView;
                        TextView totalValueTextView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (totalValueTextView != null) {
                            // Reached only when all five children were found, and this is where
                            // the root is cast to LinearLayout.
                            return new StatisticsValueTotalsBinding((LinearLayout) view, coverPriceTextView, purchasePriceTextView, soldPriceTextView, spacingView, totalValueTextView);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
