/*
 * Adapts an EditDurationField to the EditMultipleField contract by placing it in a FrameLayout
 * that is returned for any context. The inner field fills the width at 56 dp high, with 2 dp above
 * and below. The outer frame carries the theme's themedEditMultipleBackground color while the
 * duration is zero or less and turns transparent once it is positive. Each value change re-runs
 * that check, and the value is exposed both as an int and as its decimal string.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.renvinia.CLZUtils;
import com.renvinia.R;

public abstract class EMEditDurationField<T> extends EditMultipleField<T> {

    private final EditDurationField editField;
    private final FrameLayout layout;

    public EMEditDurationField(Context context, String fieldName) {
        super(fieldName);

        layout = new FrameLayout(context);

        editField = new EditDurationField(context);
        editField.setOnValueChangedListener(field -> {
            updateBackground();
        });
        editField.setTitle(fieldName);

        // Runs before the field is added to the frame, which works because hasContent only reads
        // the field's value; the frame therefore starts out tinted when the duration is zero.
        updateBackground();

        // Sizes go through CLZUtils.convertDpToPixel before being used as pixel LayoutParams; the
        // tint sits on the frame, not the field, so it shows in the 2 dp margins too.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(56));
        params.topMargin = CLZUtils.convertDpToPixel(2);
        params.bottomMargin = CLZUtils.convertDpToPixel(2);
        layout.addView(editField, params);
    }

    @Override
    public View getViewFor(Context context) {
        return layout;
    }

    @Override
    public boolean hasContent() {
        return editField.getValue() > 0;
    }

    private void updateBackground() {
        if (!hasContent()) {
            TypedValue value = new TypedValue();
            editField.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, value, true);
            layout.setBackgroundColor(value.data);
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void validateValue() {
        editField.validateValue();
    }

    /**
     * Produces the plain int as text; for example, a value of 90 gives "90".
     */
    public final String getStringValue() {
        return String.valueOf(editField.getValue());
    }

    public final int getValue() { return editField.getValue(); }

    public final int getDecimalValue() {
        return editField.getValue();
    }
}
