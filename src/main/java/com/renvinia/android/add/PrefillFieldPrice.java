/*
 * Wraps an EditPriceField and restyles it as pre-filled whenever its text value is non-empty.
 * Restyling runs once at construction and again on each value-change notification from the field.
 * Decimal values are read and written straight through.
 */
package com.renvinia.android.add;

import androidx.core.content.ContextCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditPriceField;
import com.renvinia.android.edit.UdfEditField;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrefillFieldPrice extends PrefillField {

    @NotNull
    private final EditPriceField editPriceField;

    public PrefillFieldPrice(@NotNull EditPriceField priceField) {
        this.editPriceField = priceField;

        priceField.setOnValueChangedListener(field -> {
            updateHighlight();
        });
        updateHighlight();
    }

    @NotNull
    public final EditPriceField getEditPriceField() {
        return this.editPriceField;
    }

    @Override
    @NotNull
    public EditPriceField getView() {
        return this.editPriceField;
    }

    @Override
    @NotNull
    public UdfEditField getUdfEditField() {
        return this.editPriceField;
    }

    /**
     * Does not restyle itself; the look follows the field's value-change listener.
     */
    public final void setDecimalValue(@Nullable BigDecimal value) {
        this.editPriceField.setDecimalValue(value);
    }

    @Nullable
    public final BigDecimal getDecimalValue() {
        return this.editPriceField.getDecimalValue();
    }

    /**
     * Emptiness is judged on the text from getValue(), not on getDecimalValue(). A price shown as
     * 0 or 0.00 is still highlighted, and only null or zero-length text reverts to the default
     * stroke list and primary colour.
     */
    private final void updateHighlight() {
        CharSequence value = this.editPriceField.getValue();

        if (value == null || value.length() == 0) {
            this.editPriceField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.editPriceField.getContext(), R.color.material_border_color_default));
            this.editPriceField.getTextInputEditText().setTextColor(this.getTextColorPrimary());
        } else {
            this.editPriceField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.editPriceField.getContext(), R.color.material_border_color_prefill_highlight));
            this.editPriceField.getTextInputEditText().setTextColor(this.getHighlightColor());
        }
    }
}
