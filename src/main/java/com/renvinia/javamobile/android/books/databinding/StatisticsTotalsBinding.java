/*
 * Holds the three text views of the statistics_totals layout, which shows a totals label, a
 * current value and a purchase price. Both inflate overloads inflate the layout and pass it to
 * bind, which resolves each child by ID before building the immutable holder. getRoot and
 * getRoot_2 return the same root LinearLayout, typed as View and as LinearLayout.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class StatisticsTotalsBinding {
    public final TextView currentValueTextView;
    public final TextView purchasePriceTextView;
    /**
     * bind casts the bound view to LinearLayout before storing it, so the layout root must be a
     * LinearLayout.
     */
    private final LinearLayout rootView;
    public final TextView totalsTextView;

    public LinearLayout getRoot_2() {
        return this.rootView;
    }

    public View getRoot() {
        return getRoot_2();
    }

    private StatisticsTotalsBinding(LinearLayout rootView, TextView currentValueTextView, TextView purchasePriceTextView, TextView totalsTextView) {
        this.rootView = rootView;
        this.currentValueTextView = currentValueTextView;
        this.purchasePriceTextView = purchasePriceTextView;
        this.totalsTextView = totalsTextView;
    }

    public static StatisticsTotalsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates without attaching and then adds the view to viewGroup only when attachToParent is
     * true, so a true flag with a null viewGroup throws at addView.
     */
    public static StatisticsTotalsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.statistics_totals, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static StatisticsTotalsBinding bind(View view) {
        // id is reassigned before each nested lookup, so if purchasePriceTextView is absent the
        // exception reports that ID, and totalsTextView is never searched.
        int id = R.id.currentValueTextView;
        TextView currentValueTextView = (TextView) ViewBindings.findChildViewById(view, id);
        if (currentValueTextView != null) {
            id = R.id.purchasePriceTextView;
            TextView purchasePriceTextView = (TextView) ViewBindings.findChildViewById(view, id);
            if (purchasePriceTextView != null) {
                id = R.id.totalsTextView;
                TextView totalsTextView = (TextView) ViewBindings.findChildViewById(view, id);
                if (totalsTextView != null) {
                    return new StatisticsTotalsBinding((LinearLayout) view, currentValueTextView, purchasePriceTextView, totalsTextView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
