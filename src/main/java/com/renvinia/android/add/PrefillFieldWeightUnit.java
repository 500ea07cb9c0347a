/*
 * Wraps an EditWeightUnitField, reads its value back in grams, and styles it by whether that
 * weight is zero. Both the value-changed listener and setValueGrams lead to updateHighlight.
 * updateHighlight swaps the border and text colour between the prefill highlight and the theme's
 * primary text colour. Values are set as a number plus a unit but read back only as grams.
 */
package com.renvinia.android.add;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditWeightUnitField;
import com.renvinia.android.edit.UdfEditField;
import com.renvinia.android.enums.WeightUnit;

import org.jetbrains.annotations.NotNull;

import java.math.BigDecimal;

public final class PrefillFieldWeightUnit extends PrefillField {

    private final EditWeightUnitField editWeightUnitField;

    public PrefillFieldWeightUnit(EditWeightUnitField editWeightUnitField) {
        this.editWeightUnitField = editWeightUnitField;
        this.editWeightUnitField.setOnValueChangedListener(field -> updateHighlight());

        updateHighlight();
    }

    @NotNull
    public final EditWeightUnitField getEditWeightUnitField() {
        return editWeightUnitField;
    }

    public final BigDecimal getValueGrams() {
        return editWeightUnitField.getValueGrams();
    }

    public final void setValueGrams(@NotNull BigDecimal number, @NotNull WeightUnit weightUnit) {
        // The number is passed to the field together with weightUnit. updateHighlight is then
        // called directly rather than left to the change listener.
        editWeightUnitField.setValue(number, weightUnit);
        updateHighlight();
    }

    private final void updateHighlight() {
        // getValueGrams must not return null, since compareTo is called on its result. A weight of
        // 250 grams compares as nonzero and is highlighted.
        Resources.Theme theme = editWeightUnitField.getContext().getTheme();

        // compareTo ignores scale, so 0.00 grams counts as zero and gets the plain look.
        if (editWeightUnitField.getValueGrams().compareTo(BigDecimal.ZERO) != 0) {
            editWeightUnitField.setBackgroundResource(R.drawable.edit_border_prefill_highlight);

            // Resolved against the field's theme on every highlighted update.
            int highlightColor = ResourcesCompat.getColor(editWeightUnitField.getResources(), R.color.prefillHighlightColor, theme);
            editWeightUnitField.getEditText().setTextColor(highlightColor);
        } else {
            editWeightUnitField.setBackgroundResource(R.drawable.edit_border);

            TypedValue typedValue = new TypedValue();
            // textColorPrimary may resolve to a colour state list resource, so load it by id
            // when one is given and fall back to the plain colour value otherwise.
            theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
            ColorStateList textColorPrimary = typedValue.resourceId != 0
                    ? ResourcesCompat.getColorStateList(editWeightUnitField.getResources(), typedValue.resourceId, theme)
                    : ColorStateList.valueOf(typedValue.data);

            editWeightUnitField.getEditText().setTextColor(textColorPrimary);
        }
    }

    @NotNull
    @Override
    public EditWeightUnitField getView() {
        return editWeightUnitField;
    }

    @Override
    public UdfEditField getUdfEditField() {
        return editWeightUnitField;
    }
}
