/*
 * Wraps an EditBigDecimalField as an EditMultipleField. The field is tinted with the theme's
 * themedEditMultipleBackground color while its text is null or empty, and the tint is cleared once
 * text is entered. Every value change re-runs that check, and both the raw text and the parsed
 * BigDecimal are exposed.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.renvinia.R;

import java.math.BigDecimal;

public abstract class EMEditDecimalField<T> extends EditMultipleField<T> {

    private final EditBigDecimalField editDecimalField;

    public EMEditDecimalField(Context context, String fieldName) {
        super(fieldName);

        editDecimalField = new EditBigDecimalField(context, fieldName);
        editDecimalField.setOnValueChangedListener(field -> {
            updateBackground();
        });

        updateBackground();
    }

    @Override
    public View getViewFor(Context context) {
        return editDecimalField;
    }

    @Override
    public boolean hasContent() {
        // Checks the parsed decimal, whereas updateBackground checks the raw text, so the two can
        // differ for the same input.
        return editDecimalField.getDecimalValue() != null;
    }

    private void updateBackground() {
        String value = editDecimalField.getValue();
        if (value != null && value.length() != 0) {
            editDecimalField.setBackgroundColor(Color.TRANSPARENT);
        } else {
            TypedValue value1 = new TypedValue();
            // With resolveRefs set to true, references are followed, and data then holds the color
            // value used directly as the background.
            editDecimalField.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, value1, true);
            editDecimalField.setBackgroundColor(value1.data);
        }
    }

    @Override
    public void validateValue() {
        editDecimalField.validateValue();
    }

    public final String getStringValue() {
        return editDecimalField.getValue();
    }

    public final BigDecimal getValue() { return editDecimalField.getDecimalValue(); }

    public final BigDecimal getDecimalValue() {
        return editDecimalField.getDecimalValue();
    }
}
