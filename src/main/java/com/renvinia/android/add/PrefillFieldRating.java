/*
 * Wraps an EditRatingView and restyles it whenever its value changes. A set rating gets the
 * highlight border and highlight-coloured stars; an unset one gets the plain border and the
 * theme's accent colour. The change listener is registered before the first updateHighlight call,
 * so the view is styled from construction onward. The getters and setters forward to the view.
 */
package com.renvinia.android.add;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.renvinia.R;
import com.renvinia.android.edit.EditRatingView;
import com.renvinia.android.edit.UdfEditField;
import com.renvinia.android.util.ResourceHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrefillFieldRating extends PrefillField {

    private final EditRatingView ratingView;

    public PrefillFieldRating(EditRatingView ratingView) {
        this.ratingView = ratingView;
        ratingView.setOnValueChangedListener(view -> updateHighlight());
        updateHighlight();
    }

    public final EditRatingView getRatingView() {
        return ratingView;
    }

    public final int getValue() {
        return ratingView.getValue();
    }

    public final void setValue(@Nullable Integer value) {
        ratingView.setValue(value);
    }

    @NotNull
    @Override
    public View getView() {
        return ratingView;
    }

    @Override
    public UdfEditField getUdfEditField() {
        // Never built for a user-defined field, and only those are asked for their UdfEditField.
        throw new Error("Not implemented");
    }

    /**
     * Reads the rating fresh from the view on each call and keeps no state of its own, so repeated
     * calls give the same result.
     */
    public final void updateHighlight() {
        Context context = ratingView.getContext();
        Resources.Theme theme = context.getTheme();

        int ratingValue = ratingView.getValue();

        // Any value above zero counts as set: a rating of 3 gets the highlight look, while 0 gets
        // the plain one.
        if (ratingValue > 0) {
            ratingView.setBackgroundResource(R.drawable.edit_border_prefill_highlight);

            // getColor with a null theme resolves the colour resource without applying any theme
            // attributes.
            ratingView.getRatingSliderView().setStarTintColor(context.getResources().getColor(R.color.prefillHighlightColor, null));
        } else {
            ratingView.setBackgroundResource(R.drawable.edit_border);

            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);

            ratingView.getRatingSliderView().setStarTintColor(ResourceHelper.Companion.getColorForAttr(ratingView.getContext(), android.R.attr.colorAccent));
        }
    }
}
