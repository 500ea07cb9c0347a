/*
 * Adapts an EditDimensionField, started at zero in the given default unit, to the
 * EditMultipleField contract. The value is always read in millimetres through getValueMm, and any
 * value not equal to zero counts as content. Each value change re-runs updateBackground. While the
 * value is zero it shows the theme's themedEditMultipleBackground color with no border; otherwise
 * it shows a transparent background with the edit_border drawable.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.renvinia.R;
import com.renvinia.android.enums.Dimensions;

import java.math.BigDecimal;

public abstract class EMEditDimensionField<T> extends EditMultipleField<T> {

    private final EditDimensionField editNumber;
    /**
     * Kept for resolving the theme attribute in updateBackground and returned by getContext.
     */
    private final Context context;

    public EMEditDimensionField(Context context, String fieldName, Dimensions defaultDimension) {
        super(fieldName);

        this.context = context;

        editNumber = new EditDimensionField(context, fieldName);
        // Starting at zero puts the field in the no-content state, so the tinted, borderless
        // background shows first.
        editNumber.setValue(BigDecimal.ZERO, defaultDimension);
        editNumber.setOnValueChangedListener(new OnValueChangedListener<EditDimensionField>() {
            @Override
            public void onValueChanged(EditDimensionField field) {
                updateBackground();
            }
        });

        updateBackground();
    }

    @Override
    public View getViewFor(Context context) {
        return editNumber;
    }

    @Override
    public boolean hasContent() {
        return !(editNumber.getValueMm().equals(BigDecimal.ZERO));
    }

    private void updateBackground() {
        if (!hasContent()) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, value, true);
            // The empty state swaps the border for a plain theme color; the filled state goes the
            // other way and ends with edit_border as the background.
            editNumber.setBackgroundResource(0);
            editNumber.setBackgroundColor(value.data);
        } else {
            editNumber.setBackgroundColor(Color.TRANSPARENT);
            editNumber.setBackgroundResource(R.drawable.edit_border);
        }
    }

    @Override
    public void validateValue() {
        editNumber.validateValue();
    }

    public final Context getContext() {
        return this.context;
    }

    public final BigDecimal getValue() {
        return editNumber.getValueMm();
    }
}
