/*
 * Wraps an EditDimensionField and keeps its look in step with its value. Any non-zero measure gets
 * the pre-fill highlight border and text colour, while zero gets the plain border and primary text
 * colour. Restyling runs at construction, on each value-change notification, and after every
 * setValueMm call.
 */
package com.renvinia.android.add;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditDimensionField;
import com.renvinia.android.edit.OnValueChangedListener;
import com.renvinia.android.edit.UdfEditField;
import com.renvinia.android.enums.Dimensions;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import com.renvinia.android.util.ThemeUtil;

public final class PrefillFieldDimension extends PrefillField {

    @NotNull
    private final EditDimensionField editDimensionField;

    public PrefillFieldDimension(@NotNull EditDimensionField editDimensionField) {
        this.editDimensionField = editDimensionField;

        editDimensionField.setOnValueChangedListener(new OnValueChangedListener<EditDimensionField>() {
            @Override
            public void onValueChanged(@NotNull EditDimensionField field) {
                updateHighlight();
            }
        });

        updateHighlight();
    }

    @NotNull
    public final EditDimensionField getEditDimensionField() {
        return this.editDimensionField;
    }

    @Override
    @NotNull
    public EditDimensionField getView() {
        return this.editDimensionField;
    }

    @Override
    @NotNull
    public UdfEditField getUdfEditField() {
        return this.editDimensionField;
    }

    /**
     * Passes the value together with its unit to the field, then restyles directly, so the look is
     * right even if setValue raises no change notification.
     */
    public final void setValueMm(@NotNull BigDecimal value, @NotNull Dimensions unit) {
        this.editDimensionField.setValue(value, unit);
        updateHighlight();
    }

    public final BigDecimal getValueMm() {
        return this.editDimensionField.getValueMm();
    }

    /**
     * Uses signum() instead of equals(BigDecimal.ZERO), so scale does not matter: 0.00 has signum
     * 0 and stays plain, whereas equals would treat 0.00 and 0 as different. Negative values have
     * a non-zero signum and are highlighted too.
     */
    private final void updateHighlight() {
        Resources.Theme theme = editDimensionField.getContext().getTheme();
        if (editDimensionField.getValueMm().signum() != 0) {
            editDimensionField.setBackgroundResource(R.drawable.edit_border_prefill_highlight);

            int highLightColor = ResourcesCompat.getColor(editDimensionField.getResources(), R.color.prefillHighlightColor, theme);

            this.editDimensionField.getEditText().setTextColor(highLightColor);
        } else {
            editDimensionField.setBackgroundResource(R.drawable.edit_border);

            int colorPrimary = ThemeUtil.getTextColorPrimary(editDimensionField.getContext());

            this.editDimensionField.getEditText().setTextColor(colorPrimary);
        }
    }
}
